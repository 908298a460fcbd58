/*
 * Keeps an ordered list of XML transforms that it owns and frees, reads and writes it as a
 * Transforms element, and runs bytes or DOM nodes through it. transformData first builds a
 * temporary optimized copy with optimizeTransformChain. That copy folds the canonicalization
 * transforms of each C14N-commutative run into one and merges concatenable neighbours through
 * addOptimizedTransform. The copy is freed when transformData is done. Each step's output (bytes,
 * one node or a node list) is the next step's input, and node output left at the end is serialized
 * with the caller's writer flags.
 */
package obnorix.XMLSecurity;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLTransformError;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLDOMNodeList;

public class TElXMLTransformChain extends TElXMLCustomElement 
{
    /**
     * Runs once at class load, so SBXMLTransform.initialize has run before loadFromXML calls
     * findTransformClass.
     */
    static 
    {
        TElXMLTransformChain.fpc_init_typed_consts_helper();

        SBXMLTransform.initialize();
    }

   	/**
   	 * Namespace of the Transforms element written by saveToXML; null or empty selects the XML
   	 * Signature namespace.
   	 */
   	protected String FNamespaceURI;

    protected ArrayList FTransforms;

    public static void fpc_init_typed_consts_helper()
    {

    }


    /**
     * Adds a clone of Transform to TransformChain, or merges it with the last entry when it has
     * tpConcatenate and the chain is not empty; a TElXMLNullTransform is dropped. First the last
     * entry tries to absorb Transform, which adds nothing. If that fails, a clone tries to absorb
     * the last entry with the flag true; on success the clone replaces that entry and the old
     * entry is freed. Only if both fail is the clone appended. Transform itself is never stored,
     * so the caller keeps it.
     */
    public static final void addOptimizedTransform(TransformOptimizeState AState, TElXMLTransformChain TransformChain, TElXMLTransform Transform) 
    {
        if (!(Transform instanceof TElXMLNullTransform))
        {
            int TransformChainCount = TransformChain.getCount();

            if (Transform.FTransformProperties.contains(TransformProperty.tpConcatenate) && TransformChainCount > 0)
            {
				if (!((TElXMLTransform)TransformChain.FTransforms.getItem(TransformChainCount - 1)).concatTransforms(Transform, false))
                {
                    TElXMLTransform copy = Transform.Clone();
                    if (!copy.concatTransforms((TElXMLTransform)TransformChain.FTransforms.getItem(TransformChainCount - 1), true))
                    {
                        TransformChain.add(copy);
                    }
                    else
	                {
                        TElXMLTransform t = (TElXMLTransform)TransformChain.FTransforms.getItem(TransformChainCount - 1);
                        // The clone takes the slot before the old entry is freed, so the list
                        // never holds a freed transform.
                        TransformChain.FTransforms.setItem(TransformChainCount - 1, copy);
                        Object[] os = {t};
                        SBUtils.freeAndNil(os);
                        t = (TElXMLTransform)os[0];
                    }
	            }
            }
            else
            {
                TransformChain.add(Transform.Clone());
            }
        }
    }
	


    public TElXMLTransformChain()
    {
        super();
        FTransforms = new ArrayList();
    }

    public TElXMLTransformChain(String NamespaceURI)
    {
        super();
        FNamespaceURI = NamespaceURI;
        FTransforms = new ArrayList();
    }

    /**
     * Frees every transform through clear, then the list and the namespace string, and only then
     * runs the base destructor.
     */
    @Override
    public void Destroy()
    {        
		clear();

        Object[] os = {FTransforms};
        SBUtils.freeAndNil(os);
        FTransforms = (ArrayList)os[0];

        String[] ss = new String[1];
        ArrayHelper.initStrings(ss, 0);
        ss[0] = FNamespaceURI;
        SBUtils.releaseString(ss);
        FNamespaceURI = ss[0];
		super.Destroy();
    }  


    /**
     * Takes ownership of Transform and returns its index, or returns -1 with no change for null.
     */
    public final int add(TElXMLTransform Transform)
    {
        if (Transform == null)
        {
            return -1;
        }

        return FTransforms.add(Transform);
    }

    public final int addCanonicalizationTransform(short Version)
    {  
		TElXMLC14NTransform transform = new TElXMLC14NTransform(Version);
        return FTransforms.add(transform);
    }

    public final int addEnvelopedSignatureTransform()
    {  
		TElXMLEnvelopedSignatureTransform transform = new TElXMLEnvelopedSignatureTransform();
        return FTransforms.add(transform);
    }


    /**
     * Frees each transform and nulls its slot before emptying the list. The LastIndex >= 0 guard
     * matters because the do-while body would otherwise run once on an empty list.
     */
    @Override
    public void clear()
    {
        super.clear();
        int LastIndex = FTransforms.getCount() - 1;
        if (LastIndex >= 0)
        {
            int i = -1;
            do
            {
                i++;
                ((TElXMLTransform)FTransforms.getItem(i)).Free();
                FTransforms.setItem(i, null);
            }
            while (!(LastIndex <= i));
        }
        
        FTransforms.clear();
    }


    /**
     * Returns a new caller-owned chain holding a clone of each transform in order, with the given
     * NamespaceURI rather than this chain's own.
     */
    public final TElXMLTransformChain cloneTransforms(String NamespaceURI)
    {
        TElXMLTransformChain result = new TElXMLTransformChain("");

        result.FNamespaceURI = NamespaceURI;
        
		int LastIndex = FTransforms.getCount() - 1;
        if (LastIndex >= 0)
        {
            int i = -1;
            do
            {
                i++;
				TElXMLTransform el = (TElXMLTransform)FTransforms.getItem(i);
                result.add(el.Clone());
            }
            while (!(LastIndex <= i));
        }
        return result;
    }


    /**
     * Out-of-range indexes raise EElXMLTransformError. The transform is freed before its slot is
     * removed, so references obtained from getTransform are invalid afterwards.
     */
    public final void delete(int Index)
    {
        if ((Index < 0) || (getCount() <= Index))
        {
            throw new EElXMLTransformError(724995, "Index out of bounds (%d).", (Object)Index);
        }

        ((TElXMLTransform)FTransforms.getItem(Index)).Free();
        FTransforms.removeAt(Index);
    }


    public final int getCount()
    {
        return FTransforms.getCount();
    }


    public final TElXMLTransform getTransform(int Index)
    {
        if ((Index < 0) || (getCount() <= Index))
        {
            throw new EElXMLTransformError(724995, "Index out of bounds (%d).", (Object)Index);
        }        
		return ((TElXMLTransform)FTransforms.getItem(Index));
    }


    public final int indexOf(TElXMLTransform Transform)
    {
        return FTransforms.indexOf(Transform);
    }


    /**
     * Null is ignored silently; the index goes to the list unchecked, and the inserted transform
     * becomes owned by the chain.
     */
    public final void insert(int Index, TElXMLTransform Transform)
    {
        if (Transform != null)
        {
            FTransforms.insert(Index, Transform);
        }
    }


    public final boolean isEmpty()
    {
        boolean result = FTransforms.getCount() == 0;

        return result;
    }

    
    /**
     * Requires a non-null element named Transforms and stores it as FXMLElement; entries already
     * in the chain are kept and the loaded ones follow them.
     */
    @Override
    public void loadFromXML(TElXMLDOMElement Element) //override
    {
        TElXMLDOMNode Node = null;
        TElXMLDOMElement CurElement = null;
        TElXMLTransform Transform = null;
        Class tClass = null;

        if (Element == null)
        {
            throw new EElXMLTransformError(725003, "No XML element available.");
        }

        if (ArrayHelper.compareStrings(Element.getLocalName(), "Transforms") != 0)
        {
            throw new EElXMLTransformError(725009, "Invalid XML element.");
        }

        FXMLElement = Element;
    
		Node = Element.getFirstChild();
		
        while (Node != null)
		{
            // Type 1 is the DOM element node type; an element with another local name falls to the
            // else branch and is rejected.
            if (Node.getNodeType() == 1 && ArrayHelper.compareStrings(Node.getLocalName(), "Transform") == 0)
            {                    
                CurElement = (TElXMLDOMElement)Node;
					
				// An unknown Algorithm still yields a TElXMLUnsupportedTransform, keeping one
				// entry per Transform element.
				tClass = SBXMLTransform.findTransformClass(CurElement.getAttribStrings("Algorithm"));

                if (tClass == null)
                {
                    Transform = new TElXMLUnsupportedTransform();
                }
                else
                {
					Transform = TElXMLTransform.create(tClass);
                }
                
                // Added before loading, so a transform whose loadFromXML throws is already owned
                // by the chain and is freed with it.
                add(Transform);

                Transform.loadFromXML(CurElement);
            }
            else
            {
                // only text and comment nodes may stand between the Transform elements
                if ((Node.getNodeType() != 3) &&
                    (Node.getNodeType() != 8))			
				{
                    throw new EElXMLTransformError(725009, "Invalid XML element.");
				}
            }

			Node = Node.getNextSibling();
			
        }
    }

    
    /**
     * Returns a new caller-owned chain with fewer steps. Each run of tpC14NCommutative transforms
     * ends at a non-commutative transform or at the list end. In the run, non-C14N transforms go
     * through addOptimizedTransform, and C14N ones are merged into a fresh TElXMLC14NTransform
     * appended after them; then the closing transform is added. Example: [A, C, X] with A and C
     * commutative, C a C14N transform and X not. Nothing happens at i=0 and i=1; at i=2 MergeEnd
     * is 1, A is cloned in, and if C merges the result is [A', C14N, X'].
     */
    public final TElXMLTransformChain optimizeTransformChain() 
    {
        int LastIndex = 0, i = 0, j = 0, MergeEnd = 0, CommutativeC14n = 0;
        boolean C14NMerged = false;
        TransformOptimizeState AState = new TransformOptimizeState();
        TElXMLTransformChain Result = new TElXMLTransformChain("");
        LastIndex = (FTransforms.getCount()) - 1;

        if (LastIndex >= 0)
        {
            i = -1;  CommutativeC14n = 0;

            do
            {
                i++;
                // a run of C14N-commutative transforms is processed when a non-commutative transform or the end is reached
                if (!(((TElXMLTransform)FTransforms.getItem(i)).FTransformProperties.contains(TransformProperty.tpC14NCommutative)) || ((FTransforms.getCount() - 1) <= i))
                {
                    TElXMLC14NTransform C14n = new TElXMLC14NTransform();
                    C14NMerged = false;

                    // Position i joins the run only when it is the last index and commutative;
                    // otherwise it is the closer and the run ends at i-1.
                    if (((TElXMLTransform)FTransforms.getItem(i)).FTransformProperties.contains(TransformProperty.tpC14NCommutative))
                    {
                        MergeEnd = i;
                    }
                    else
                    {
						MergeEnd = i - 1;
                    }

                    // Skips an empty run, such as a non-commutative first transform (MergeEnd -1
                    // against start 0); the do-while would otherwise process index
                    // CommutativeC14n.
                    if (MergeEnd >= CommutativeC14n)
                    {
                        j = CommutativeC14n - 1;
                        do
                        {
                            j = j + 1;
                            TElXMLTransform trnsf = (TElXMLTransform)FTransforms.getItem(j);
							if (!(trnsf instanceof TElXMLC14NTransform))
                            {
                                addOptimizedTransform(AState, Result, trnsf);
                            }
                            else
                            {
                                // A C14N transform that cannot merge is cloned in at its own
                                // position, ahead of the merged one.
                                if (!C14n.concatTransforms(trnsf, false))
                                {
                                    Result.add(trnsf.Clone());
                                }
                                else
                                {
                                    C14NMerged = true;
                                }
                            }
                        }
                        while (!(j >= MergeEnd));
                    }
                    
                    // The fresh C14N transform is added only if something merged into it;
                    // otherwise it is freed.
                    if (!C14NMerged)
                    {
						Object[] os = {C14n};
                        SBUtils.freeAndNil(os);
                        C14n = (TElXMLC14NTransform)os[0];
                    }
                    else
                    {
                        Result.add(C14n);
                    }

                    if (!(((TElXMLTransform)FTransforms.getItem(i)).FTransformProperties.contains(TransformProperty.tpC14NCommutative)))
                    {
                        addOptimizedTransform(AState, Result, (TElXMLTransform)FTransforms.getItem(i));
                    }

                    CommutativeC14n = i + 1;
                }
            }
            while (!(LastIndex <= i));
        }

        return Result;
    }


    /**
     * A null Document raises EElXMLTransformError. Otherwise the new Transforms element is
     * recorded as FXMLElement and each transform is appended through the formatter in chain order.
     */
    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument Document, TElXMLCustomFormatter Formatter)  //override
    {
        TElXMLDOMElement result = null;
        TElXMLDOMElement CurElement = null;
        int i = 0, LastIndex = 0;

        if (Document == null)
        {
            throw new EElXMLTransformError(725002, "No XML document available.");
        }

		CurElement = Document.createElementNS(FNamespaceURI==null||FNamespaceURI.length()<=0? "http://www.w3.org/2000/09/xmldsig#" : FNamespaceURI, "Transforms");
        FXMLElement = CurElement;

		result = CurElement;

        LastIndex = (getCount()) - 1;
        if (LastIndex >= 0)
        {
            i = -1;
            do
            {
                i++;
                TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, CurElement, (TElXMLTransform)FTransforms.getItem(i), Document);
            }
            while (!(LastIndex <= i));
        }
        return result;
    }


    /**
     * The shorter overloads pass empty data, plus nulls for the inputs they lack, to the full
     * transformData.
     */
    public final byte[] transformData(TElXMLDOMNode Node, TElXMLDOMNode OwnerDocument, short XMLWriterFlags)
    {
		return transformData(SBUtils.emptyArray(), Node, null, OwnerDocument, null, XMLWriterFlags);    
    }


    public final byte[] transformData(TElXMLDOMNode Node, short XMLWriterFlags)
    {
		return transformData(SBUtils.emptyArray(), Node, null, null, null, XMLWriterFlags);
    }


    public final byte[] transformData(byte[] Data, short XMLWriterFlags)
    {
		return transformData(Data, (TElXMLDOMNode)null, null, null, null, XMLWriterFlags);
    }


    public final byte[] transformData(TElXMLDOMNodeList NodeList, short XMLWriterFlags)
    {
		return transformData(SBUtils.emptyArray(), (TElXMLDOMNode)null, NodeList, null, null, XMLWriterFlags);
    }


    public final byte[] transformData(TElXMLDOMNodeList NodeList, TElXMLDOMNode[] Nodes, short XMLWriterFlags)
    {
        return transformData(SBUtils.emptyArray(), (TElXMLDOMNode)null, NodeList, null, Nodes, XMLWriterFlags);
    }


    /**
     * Runs the optimized copy over one input, picked in the order NodeList, Node, non-empty Data.
     * An input is consumed when passed to a step, and the step's ResultType decides whether
     * Result, Node/OwnerDocument or NodeList/Nodes takes its output. Example: a Node and one step
     * returning 1 leave Node null and Result holding the step's data, which is returned as is.
     * With no transforms, a given Node is serialized directly.
     */
    public final byte[] transformData(byte[] Data, TElXMLDOMNode Node, TElXMLDOMNodeList NodeList, TElXMLDOMNode OwnerDocument, TElXMLDOMNode[] Nodes, short XMLWriterFlags)
    {
        byte[] Result = Data;

        TElXMLTransformChain TempTransformChain = null;

        TElXMLTransform Transform = null;

        int Count = 0;

        short ResultType = 0;

        // Null or empty Data becomes an empty array, so the length checks below start from a
        // non-null array.
        if (((Data != null) ? Data.length : 0) <= 0)
        {
			Result = new byte [0];
        }        
	
        // Created before the try, so finally always has the copy to free, also when a step throws.
        TempTransformChain = optimizeTransformChain();		
        
		try
        {
            Count = TempTransformChain.getCount();
            if (Count > 0)
            {
                int i = -1;
                // Starting at 1 makes a step with no pending input take the byte overload.
                ResultType = 1;                                
				do
                {
                    i++;

					Transform = TempTransformChain.getTransform(i);

                    // here() is accepted only in the first step; in any later step it stops the
                    // run with EElXMLTransformError.
                    if ((Transform instanceof TElXMLXPathFilter2Transform) && (i > 0) &&
                        (((TElXMLXPathFilter2Transform)Transform).expressionHasHereFunction()))
                    {
                        throw new EElXMLTransformError(725510, "XPath Filter 2.0 transform that contains expression with here() function should be a first transform in the transform chain (not supported)");
                    }

                    if (NodeList == null)
                    {
                        if (Node == null)
                        {
                            if (((Result != null) ? Result.length : 0) > 0)
                            {
                                ResultType = Transform.transformData(Result);
                                // Emptying Result keeps the consumed bytes from being fed to the
                                // next step.
                                Result = new byte[0];
                            }
                            else
                            {
                                if (ResultType != 4) 
                                {
                                    if (ResultType != 2)
                                    {
                                        ResultType = Transform.transformData(Result);
                                    }
                                    else
                                    {
                                        ResultType = Transform.transformData(Node, OwnerDocument);
                                    }
                                }
                                else
                                {
                                    ResultType = Transform.transformData(NodeList, Nodes);
                                }

                                
                            }
                        }
                        else
                        {
							ResultType = Transform.transformData(Node, OwnerDocument);
							// Cleared so the next step uses this step's output, not the original
							// node.
							Node = null;                        
                        }                    
                    }
                    else
                    {
                        ResultType = Transform.transformData(NodeList, Nodes);
						NodeList = null;                        
                    }

                    // 1 - binary data, 2 - single node, 4 - node list
                    switch(ResultType)
                    {
                        case 1:  Result = Transform.getTransformedData(); break;
						case 4: {NodeList = Transform.getTransformedNodes(); Nodes = Transform.getReferenceNodes();} break;
                        case 2: { Node = Transform.getTransformedNode(); OwnerDocument = Transform.getReferenceNode();} break;
                    }

                }
                while (!(Count - 1 <= i));
            }     
            

			// Node output still pending after the last step is serialized; a node list wins over a
			// single node.
			if (NodeList == null)
            {
                if (Node != null)
                {
                    Result = SBXMLTransform.transformNodeToData(Node, OwnerDocument, XMLWriterFlags);
                }
            }
            else
            {
				
				Result = SBXMLTransform.transformNodesToData(NodeList, Nodes, XMLWriterFlags, "");
            }
        }
		finally
		{
			Object[] os = {TempTransformChain};
			SBUtils.freeAndNil(os);
			TempTransformChain = (TElXMLTransformChain)os[0];
		}
        
        return Result;
    }
}

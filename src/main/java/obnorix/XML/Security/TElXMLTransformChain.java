/*
 * Holds an ordered list of XML-signature transforms that it owns, reads it from and writes it to a
 * Transforms element, and runs it over bytes or DOM nodes. Before a run, transformData builds a
 * temporary optimized chain through optimizeTransformChain and addTransformToOptimizedChain. That
 * step drops null transforms, merges adjacent transforms that can be joined and groups runs of
 * canonicalization-commutative transforms, and the temporary chain is freed when the run ends.
 * Each step hands its output (bytes, one node or a node list) to the next step, and node output
 * left at the end is serialized to bytes.
 */
package obnorix.XML.Security;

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
	 * Namespace of the saved Transforms element; null or empty makes saveToXML use the XML-DSig
	 * namespace.
	 */
	protected String FNamespaceURI;
    /**
     * Transforms in the order they are applied; clear and delete free them, so any transform given
     * to add or insert is owned by the chain from then on.
     */
    protected ArrayList FTransforms;

    static {
        fpc_init_typed_consts_helper();
        // Runs once when the class is initialized, so it has run before loadFromXML calls
        // findTransformClass.
        SBXMLTransform.initialize();        
    }
    
    public static void fpc_init_typed_consts_helper() {    
        
    }

    public TElXMLTransformChain(String ANamespaceURI)
    {
    		super();
    		FNamespaceURI = ANamespaceURI;
    		FTransforms = new ArrayList();
    }
    
    @Override
    public void loadFromXML(TElXMLDOMElement Element)
    {
        if (Element == null)
            throw new EElXMLTransformError(725003, "No XML element available.");
        if (!Element.getLocalName().equals("Transforms"))
            throw new EElXMLTransformError(725009, "Invalid XML element.");
        
        // Kept as the element the chain was read from; the transforms found below are appended to
        // any already in the chain, because the chain is not cleared first.
        FXMLElement = Element;
        
        TElXMLDOMNode Node = Element.getFirstChild();
        while (Node != null)
        {
            // node types: 1 = element, 3 = text, 8 = comment
            if ((Node.getNodeType() != 1) || (!Node.getLocalName().equals("Transform")))            
                if ((Node.getNodeType() == 3) ||  (Node.getNodeType() == 8))
                {
                    // text and comment nodes between transforms are skipped
                }
                else
                    throw new EElXMLTransformError(725009, "Invalid XML element.");
            else
            {
                TElXMLDOMElement TransformElement = (TElXMLDOMElement)Node;
                
                String Algorithm = TransformElement.getAttribStrings("Algorithm");
                
                // An Algorithm with no class found gives a TElXMLUnsupportedTransform, so an
                // unknown algorithm is kept instead of failing the load.
                Class ElementClass = SBXMLTransform.findTransformClass(Algorithm);
                            
                TElXMLTransform Transform;
                if (ElementClass == null)
                    Transform = new TElXMLUnsupportedTransform();
                else
                    Transform = (TElXMLTransform)TElXMLTransform.create((ElementClass));
                
                // Added before its own content is loaded, so the chain already owns it and will
                // free it even if the transform's loadFromXML throws.
                add(Transform);
                Transform.loadFromXML(TransformElement);
            }
            Node = Node.getNextSibling();
        }
    }
    
    /**
     * Inputs are taken in the order node list, then node, then non-empty data, and a null or empty
     * byte array becomes an empty array. The result is either the bytes of the last data step or
     * the final node or node list serialized in fileEncoding.
     */
    public final byte[] transformData(byte[] initialData, TElXMLDOMNode initialNode, 
    		TElXMLDOMNodeList initialNodes, TElXMLDOMNode initialReferenceNode, 
    		TElXMLDOMNode[]  initialReferenceNodes,  short fileEncoding)
    {
        byte[] toSign = initialData;
        TransformChainContext context = new TransformChainContext();
        context.$self = this;
        
        if (toSign == null || toSign.length <= 0)
            toSign = new byte[0];
        
        // Steps run on this optimized chain, which holds only clones and newly made transforms,
        // not on FTransforms itself.
        TElXMLTransformChain optimizedTransforms = optimizeTransformChain(context);
        try
        {
    		TElXMLTransform curTransform = null;
            // status of the last transform: 1 = data, 2 = single node, 4 = node list
            int prevStatus = 1;
            
            TElXMLDOMNode node = initialNode;
            TElXMLDOMNodeList nodes = initialNodes;
            
            TElXMLDOMNode referenceNode = initialReferenceNode;
            TElXMLDOMNode[] referenceNodes = initialReferenceNodes;
            
            for (int i = 0; i <= optimizedTransforms.getCount() - 1; i++)
            {
                curTransform = (TElXMLTransform)optimizedTransforms.getTransform(i);
                
                // The position checked is the one in the optimized chain, so a here() filter must
                // still come first after null transforms are dropped and merges are made.
                if (curTransform instanceof TElXMLXPathFilter2Transform && i > 0 && ((TElXMLXPathFilter2Transform)(curTransform)).expressionHasHereFunction())
                    throw new EElXMLTransformError(725510, "XPath Filter 2.0 transform that contains expression with here() function should be a first transform in the transform chain (not supported)");
                
                // Each pending input is used by exactly one step: once passed on, a node list or
                // node is set to null and data is replaced by an empty array. When nothing is
                // pending, the status of the previous step picks the overload.
                if (nodes == null)
                {
                    if (node == null)
                    {
                        if (toSign != null && toSign.length > 0) 
                        {
                            prevStatus = curTransform.transformData(toSign);
                            toSign = new byte[0];
                        }
                        else
                            switch (prevStatus)
                            {
                                case 4:
                                    prevStatus = curTransform.transformData(nodes, referenceNodes);
                                    break;
                                case 2:
                                    prevStatus = curTransform.transformData(node, referenceNode);
                                    break;
                                default:
                                    prevStatus = curTransform.transformData(toSign);
                                    break;
                            }
                    }
                    else
                    {
                        prevStatus = curTransform.transformData(node, referenceNode);
                        node = null;
                    }
                }
                else
                {
                    prevStatus = curTransform.transformData(nodes, referenceNodes);
                    nodes = null;
                }
                
                // Example: data goes in and a step returns 2, so its node and reference node are
                // stored; the next step finds nodes null and node set, so it receives that node.
                switch (prevStatus)
                {
                    case 1:
                        toSign = curTransform.getTransformedData();
                        break;
                    case 2:
                        node = curTransform.getTransformedNode();
                        referenceNode = curTransform.getReferenceNode();
                        break;
                    case 4:
                    {
                        nodes = curTransform.getTransformedNodes();
                        referenceNodes = curTransform.getReferenceNodes();
                    } break;
                }
            }
            
            // A remaining node list is serialized before a remaining node is looked at; if neither
            // is left, the bytes from the last data step are returned.
            if (nodes != null) 
                toSign = SBXMLTransform.transformNodesToData(nodes, referenceNodes, fileEncoding, "");
            else
                if (node != null) 
                    toSign = SBXMLTransform.transformNodeToData(node, referenceNode, fileEncoding);                
        }
        finally
        {
        	Object[] chainRef = {optimizedTransforms};
        	// Frees the temporary chain even when a step throws.
        	SBUtils.freeAndNil(chainRef);
        	optimizedTransforms = (TElXMLTransformChain)chainRef[0];
        }
        
        return toSign;
    }
    
    public final byte[] transformData(TElXMLDOMNode node, TElXMLDOMNode referenceNode, short fileEncoding)
    {
        // Like the other node overloads, it passes an empty byte array, so the node or node list
        // it supplies is the only input.
        return transformData(SBUtils.emptyArray(),node,null,referenceNode,null,fileEncoding);
    }
    
    public final byte[] transformData(TElXMLDOMNode node, short fileEncoding)
    {
        return transformData(SBUtils.emptyArray(),node,null,null,null,fileEncoding);
    }
    
    public final byte[] transformData(TElXMLDOMNodeList nodes, short fileEncoding)
    {
        return transformData(SBUtils.emptyArray(),null,nodes,null,null,fileEncoding);
    }
    
    public final byte[] transformData(TElXMLDOMNodeList nodes, TElXMLDOMNode[] referenceNodes, 
    		short fileEncoding)
    {
        return transformData(SBUtils.emptyArray(),null,nodes,null,referenceNodes,fileEncoding);
    }
    
    public final byte[] transformData(byte[] data, short fileEncoding)
    {
        // With an empty chain the loop does not run, so the input comes back unchanged, or as an
        // empty array if it was null.
        return transformData(data,null,null,null,null,fileEncoding);
    }
    
   /**
    * A transform marked tpConcatenate is first merged into the chain's last transform, then that
    * last transform into a clone of it; the clone is appended only if both merges fail.
    */
   public static final void addTransformToOptimizedChain(TransformChainContext ctx, TElXMLTransformChain OptimizedChain, TElXMLTransform Transform)
    {
        if (Transform instanceof TElXMLNullTransform)
        	return;

        int ChainLen = OptimizedChain.getCount();
        if (Transform.FTransformProperties.contains(TransformProperty.tpConcatenate) && ChainLen > 0)
        {
            TElXMLTransform LastTransform = (TElXMLTransform)OptimizedChain.FTransforms.getItem(ChainLen - 1);
            // attempt to use last applied transform of optimized chain
            if (LastTransform.concatTransforms(Transform, false))
            	return;

            // attempt to use transform of current transform chain
            Transform = (TElXMLTransform)Transform.clone_2();
            // On success the clone has absorbed the last transform and takes its slot, and the
            // displaced transform is freed because the list no longer holds it.
            if (Transform.concatTransforms((TElXMLTransform)OptimizedChain.FTransforms.getItem(ChainLen - 1), true))
            {
                LastTransform = (TElXMLTransform)OptimizedChain.FTransforms.getItem(ChainLen - 1);
                OptimizedChain.FTransforms.setItem(ChainLen - 1, Transform);
                Object[] lastRef = {LastTransform};
                SBUtils.freeAndNil(lastRef);
                LastTransform = (TElXMLTransform)lastRef[0];
            }
            else
            	OptimizedChain.add(Transform);
        }
        else
        {
        	// Cloned so the optimized chain owns a copy it can free.
        	Transform = (TElXMLTransform)Transform.clone_2();
        	OptimizedChain.add(Transform);
        }
    }

    /**
     * Builds a new chain from ctx.$self: each run of tpC14NCommutative transforms is closed by the
     * next non-commutative transform or by the end of the chain, and inside a run the C14N
     * transforms that merge into one new C14N transform are moved to the run's end. Example: A
     * (commutative), C (C14N, commutative), B (not commutative) gives nothing at i=0 and i=1. At
     * i=2 the run is 0..1, A is added, C merges into the new C14N transform, which is appended,
     * and B follows, giving A, C14N, B.
     */
    public static final TElXMLTransformChain optimizeTransformChain(TransformChainContext ctx)
    {
        
    	TElXMLTransformChain OptimizedChain = new TElXMLTransformChain("");
    	TElXMLC14NTransform C14NTransform = null;
       
        if (ctx.$self.getCount() != 0)
        {
            int PrevSeqStart = 0, PrevSeqEnd = -1;
            boolean NeedNewTransform = false;
            
            int i = 0;
            while (i < ctx.$self.getCount())
            {
                // a commutative transform that is not the last one joins the current sequence
                if (!((TElXMLTransform)ctx.$self.FTransforms.getItem(i)).FTransformProperties.contains(TransformProperty.tpC14NCommutative) || 
                		(ctx.$self.FTransforms.getCount() - 1 <= i))
                {
                	C14NTransform = new TElXMLC14NTransform();
                	// A commutative closing transform can only be the last one, so it belongs to
                	// the run; otherwise the run ends just before it.
                	if (((TElXMLTransform)ctx.$self.FTransforms.getItem(i)).FTransformProperties.contains(TransformProperty.tpC14NCommutative))
                		PrevSeqEnd = i;
                	else
                		PrevSeqEnd = i - 1;
                	
                	// Empty run, as with two non-commutative transforms in a row, so the unused
                	// C14N transform is freed.
                	if (PrevSeqEnd < PrevSeqStart)
                    {
                		Object[] c14nRef = {C14NTransform};
                		SBUtils.freeAndNil(c14nRef);
                		C14NTransform = (TElXMLC14NTransform)c14nRef[0];
                    }
                    else
                    {
                        NeedNewTransform = false;
                        
                        for (int j = PrevSeqStart; j <= PrevSeqEnd; j++)
                        {
                        	TElXMLTransform transform = (TElXMLTransform)ctx.$self.FTransforms.getItem(j);
                            if (transform instanceof TElXMLC14NTransform)
                            {
                                // A C14N transform that cannot merge keeps its place as a clone;
                                // merged ones appear only through C14NTransform.
                                if (C14NTransform.concatTransforms(transform, false))
                                    NeedNewTransform = true;
                                else
                                	OptimizedChain.add((TElXMLTransform)transform.clone_2());
                            }
                            else
                                addTransformToOptimizedChain(ctx, OptimizedChain, transform);         	
                        }
                        // Appended only if at least one merge happened; otherwise it is freed so
                        // it does not become an extra step.
                        if (NeedNewTransform)
                        	OptimizedChain.add(C14NTransform);
                        else
                        {
                        	Object[] c14nRef = {C14NTransform};
                        	SBUtils.freeAndNil(c14nRef);
                        	C14NTransform = (TElXMLC14NTransform)c14nRef[0];
                        }
                    }
                    
                    if (!((TElXMLTransform)ctx.$self.FTransforms.getItem(i)).FTransformProperties.contains(TransformProperty.tpC14NCommutative))
                        addTransformToOptimizedChain(ctx, OptimizedChain, (TElXMLTransform)ctx.$self.FTransforms.getItem(i));
                    
                    // The next run starts after the transform that closed this one.
                    PrevSeqStart = i + 1;
                }
                i++;
            }
            
        }
        
        return OptimizedChain;
    }
    
    /**
     * Leaves FNamespaceURI null, which saveToXML treats as the XML-DSig namespace.
     */
    public TElXMLTransformChain()
    {
        super();
        FTransforms = new ArrayList();
    }

    @Override
    public void Destroy()
    {
        // Transforms are freed by clear before the list that holds them is freed.
        clear();
        Object[] transformsRef = {FTransforms};
        SBUtils.freeAndNil(transformsRef);
        FTransforms = (ArrayList)transformsRef[0];
        String[] namespaceRef = new String[1];
        ArrayHelper.initStrings(namespaceRef, 0);
        namespaceRef[0] = FNamespaceURI;
        SBUtils.releaseString(namespaceRef);
        FNamespaceURI = namespaceRef[0];
        super.Destroy();
    }

    
    /**
     * A null transform is not stored and gives -1; otherwise the transform itself, not a copy, is
     * added and the chain takes ownership of it.
     */
    public final int add(TElXMLTransform Transform)
    {
        int result;
        if (Transform == null)
            result = -1;
        else
            result = FTransforms.add_2(Transform);

        return result;
    }

    
    public final int addCanonicalizationTransform(short CanonicalizationMethod)
    {
        // Appends a new transform created here, so the caller has nothing to free.
        return FTransforms.add_2(new TElXMLC14NTransform(CanonicalizationMethod));
    }

    
    public final int addEnvelopedSignatureTransform()
    {
        return FTransforms.add_2(new TElXMLEnvelopedSignatureTransform());
    }

    @Override
    public void clear()
    {
        super.clear();
        if (getCount() != 0)
        {
            // Slots are set to null after Free so the list holds no freed transform before it is
            // emptied.
            for (int i = 0; i <= getCount() - 1; i++)
            {
            	((TElXMLTransform)FTransforms.getItem(i)).Free();
                FTransforms.setItem(i, null);
            }
            
        }
        
        FTransforms.clear();
    }

    /**
     * Returns a new chain that the caller owns, filled with a clone of each transform and set to
     * the given namespace.
     */
    public final TElXMLTransformChain cloneTransforms(String NamespaceURI)
    {
        TElXMLTransformChain result = new TElXMLTransformChain("");
        result.FNamespaceURI = NamespaceURI;
        for (int i = 0; i <= getCount() - 1; i++)
        	result.add((TElXMLTransform)((TElXMLTransform)FTransforms.getItem(i)).clone_2());

        return result;
    }

    /**
     * Appends clones after DestChain's existing transforms; a null or empty DestNamespaceURI keeps
     * DestChain's namespace.
     */
    public final void copyTransforms(TElXMLTransformChain DestChain, String DestNamespaceURI)
    {
        if (DestNamespaceURI != null && DestNamespaceURI.length() > 0)
        	DestChain.FNamespaceURI = DestNamespaceURI;
        
        for (int i = 0; i <= getCount() - 1; i++)
        	DestChain.add((TElXMLTransform)((TElXMLTransform)FTransforms.getItem(i)).clone_2());
    }

    
    public final void delete(int Index)
    {
        // Valid indexes run from 0 to getCount()-1, and the transform is freed before it is
        // removed.
        if (Index < 0 || getCount() <= Index)
            throw new EElXMLTransformError(724995, "Index out of bounds (%d).", Index); 
                
        	((TElXMLTransform)FTransforms.getItem(Index)).Free();
            FTransforms.removeAt(Index);
    }

    
    public final int getCount()
    {
        return FTransforms.getCount();
    }

    
    /**
     * Same range check as delete; the transform is returned as stored and stays owned by the
     * chain.
     */
    public final TElXMLTransform getTransform(int Index)
    {
        if (Index < 0 || getCount() <= Index)
            throw new EElXMLTransformError(724995, "Index out of bounds (%d).", Index);

        return (TElXMLTransform)FTransforms.getItem(Index);
    }

    
    public final int indexOf(TElXMLTransform Transform)
    {
        return FTransforms.indexOf(Transform);
    }

    
    /**
     * A null transform is ignored, and the index is not range-checked here.
     */
    public final void insert(int Index, TElXMLTransform Transform)
    {
        if (Transform != null)
        	FTransforms.insert(Index, Transform);
    }

    
    public final boolean isEmpty()
    {
        return (FTransforms.getCount() == 0);
    }

    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument Document, TElXMLCustomFormatter formatter)
    {
        if (Document == null)
            throw new EElXMLTransformError(725002, "No XML document available.");

        TElXMLDOMElement XMLElement;
        XMLElement = Document.createElementNS(((FNamespaceURI == null) || (FNamespaceURI.length() <= 0)) ? 
	            "http://www.w3.org/2000/09/xmldsig#" : FNamespaceURI, "Transforms");
        
        // The new element also becomes FXMLElement, and each transform is written through the
        // formatter in chain order.
        FXMLElement = XMLElement;
        
        for (int i = 0; i <= getCount() - 1; i++)
            TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, XMLElement, 
            		((TElXMLTransform)FTransforms.getItem(i)), Document);

        return XMLElement;
    }
}

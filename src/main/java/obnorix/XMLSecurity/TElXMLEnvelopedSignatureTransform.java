/*
 * Implements the XML-DSig enveloped-signature transform: the output is a copy of the input nodes
 * with signature elements left out. The transformData overloads clear earlier output and then call
 * transformNode for each input node. transformNode uses hasSignature to test whether anything must
 * be dropped, and uses cloneWithoutSignature to rebuild the tree without it. Both helpers ask
 * isSignatureElement and isCurrentSignature whether a node is removable. They reach FStrictMode
 * and FXMLElement through a NestedVars whose self field transformNode sets before any helper runs.
 * In strict mode only the signature enclosing this transform, or one with the same SignatureValue,
 * is dropped; otherwise every recognised signature element is dropped.
 */
package obnorix.XMLSecurity;

import java.util.EnumSet;

import app.crypto.support.ArrayHelper;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLTransformError;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLDOMNodeList;

public class TElXMLEnvelopedSignatureTransform extends TElXMLTransform
{
    /**
     * When true, only the enclosing signature and its copies are removed; when false, every
     * signature element found is removed.
     */
    protected boolean FStrictMode;
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    public static boolean isTransformAlgorithmSupported__fpcvirtualclassmethod__(Class __ClassType, String AAlgorithmURI)
    {
        int flag = ArrayHelper.flag;
        // Matches only the exact enveloped-signature algorithm URI; the comparison is
        // case-sensitive, and a null argument throws.
        return AAlgorithmURI.equals("http://www.w3.org/2000/09/xmldsig#enveloped-signature");
    }
    
    /* fpc_virtualclassmethod */
    public static TElXMLEnvelopedSignatureTransform create(Class __ClassType)
    {
        // Looks up create__fpcvirtualclassmethod__ by name on the given class, copies that pointer
        // into __pv and invokes it, so the class passed in chooses which static factory runs.
        VirtualCreate207 __pv = new VirtualCreate207();
        new VirtualCreate207(__ClassType, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(__pv);
        return __pv.invoke();
    }
    
    public static String getDefaultTransformAlgorithmURI__fpcvirtualclassmethod__(Class __ClassType)
    {
        return "http://www.w3.org/2000/09/xmldsig#enveloped-signature";
    }
    
    /**
     * Returns null when ANode itself is a removable signature, which is how a signature drops out
     * of its parent's child list. Otherwise it builds a shallow copy and fills it child by child:
     * non-element children are deep-copied as they are, and element children recurse and are
     * skipped when the recursion returns null.
     */
    public static final TElXMLDOMElement cloneWithoutSignature(NestedVars __NP, TElXMLDOMElement ANode)
    {
        TElXMLDOMElement result = null;
        TElXMLDOMElement LElement = null;
        TElXMLDOMNode LChild = null;
        if (ANode != null && ((!isSignatureElement(__NP, ANode)) || __NP.self.FStrictMode && (!isCurrentSignature(__NP, ANode))))
        {
            LElement = (TElXMLDOMElement)ANode.cloneNode(false);
            LChild = ANode.getFirstChild();
            for (; LChild != null ; LChild = LChild.getNextSibling())
            {
                if (!(LChild instanceof TElXMLDOMElement))
                    LElement.appendChild(LChild.cloneNode(true));
                else
                {
                    TElXMLDOMElement LClone = cloneWithoutSignature(__NP, (TElXMLDOMElement)LChild);
                    if (LClone != null)
                        LElement.appendChild(LClone, true);
                }
            }
            result = LElement;
        }
        return result;
    }
    
    /**
     * Searches only direct children and returns the first element named SignatureValue in the
     * XML-DSig namespace, or null if there is none. isCurrentSignature relies on a null here to
     * treat the two signatures as different.
     */
    public static final TElXMLDOMElement getSignatureValueElement(NestedVars __NP, TElXMLDOMElement AElement)
    {
        TElXMLDOMElement result = null;
        TElXMLDOMNode LChild = null;
        LChild = AElement.getFirstChild();
        for (; LChild != null ; LChild = LChild.getNextSibling())
        {
            if (ArrayHelper.compareStrings(LChild.getLocalName(), "SignatureValue") == 0 && ArrayHelper.compareStrings(LChild.getNamespaceURI(), "http://www.w3.org/2000/09/xmldsig#") == 0)
            {
                // node type 1: element
                if (LChild.getNodeType() == 1)
                {
                    result = (TElXMLDOMElement)LChild;
                    break;
                }
            }
        }
        return result;
    }
    
    /**
     * True if ANode, or an element below it, is a signature that would be removed. The search
     * stops at the first hit, and it does not descend into a signature that would be removed.
     */
    public static final boolean hasSignature(NestedVars __NP, TElXMLDOMElement ANode)
    {
        boolean result = false;
        TElXMLDOMNode LChild = null;
        if (ANode != null)
        {
            // A node is kept and searched when it is not a signature, or when strict mode is on
            // and it is not the current signature. Any other signature counts as a hit straight
            // away.
            if (!isSignatureElement(__NP, ANode) || __NP.self.FStrictMode && !isCurrentSignature(__NP, ANode))
            {
                LChild = ANode.getFirstChild();
                while (LChild != null && !result)
                {
                    if (LChild instanceof TElXMLDOMElement)
                        result = hasSignature(__NP, (TElXMLDOMElement)LChild);
                    LChild = LChild.getNextSibling();
                }
            }
            else
                result = true;
        }
        return result;
    }
    
    /**
     * Walks up from this transform's own XML element and stops at the nearest signature ancestor;
     * if there is no such ancestor, the result stays false. If that ancestor is ASignature itself,
     * the result is true. Otherwise the two signatures match only when both have a SignatureValue
     * child and the inner XML of the two is equal. For example, a copy of the enclosing signature
     * pasted elsewhere in the document, with the same value text, is also removed.
     */
    public static final boolean isCurrentSignature(NestedVars __NP, TElXMLDOMElement ASignature)
    {
        boolean result = false;
        TElXMLDOMNode LNode = null;
        LNode = __NP.self.FXMLElement;
        for (; LNode != null ; LNode = LNode.getParentNode())
        {
            if (isSignatureElement(__NP, LNode))
            {
                if (LNode != ASignature)
                {
                    TElXMLDOMElement LSignatureValue1 = getSignatureValueElement(__NP, ASignature);
                    TElXMLDOMElement LSignatureValue2 = getSignatureValueElement(__NP, (TElXMLDOMElement)LNode);
                    if ((LSignatureValue1 == null) || (LSignatureValue2 == null))
                        result = false;
                    else
                        result = (ArrayHelper.compareStrings(LSignatureValue1.getInnerXML(), LSignatureValue2.getInnerXML()) == 0);
                }
                else
                    result = true;
                
                break;
            }
        }
        return result;
    }
    
    public static final boolean isSignatureElement(NestedVars __NP, TElXMLDOMNode ANode)
    {
        // Recognises Signature in the XML-DSig namespace. It also recognises AuthSignature when
        // the namespace equals one of the listed URIs or starts with the listed URN prefix. Only
        // element nodes qualify, since node type 1 is an element.
        return (ANode != null) && (ANode.getNodeType() == 1) &&
               ((ArrayHelper.compareStrings(ANode.getLocalName(), "Signature") == 0) && (ArrayHelper.compareStrings(ANode.getNamespaceURI(), "http://www.w3.org/2000/09/xmldsig#") == 0)
               ||
                (ArrayHelper.compareStrings(ANode.getLocalName(), "AuthSignature") == 0) &&
                ((ArrayHelper.compareStrings(ANode.getNamespaceURI(), "http://www.ebics.org/H003") == 0)
                 || (ArrayHelper.compareStrings(ANode.getNamespaceURI(), "urn:org:ebics:H004") == 0)
                 || (ArrayHelper.compareStrings(ANode.getNamespaceURI(), "urn:org:ebics:H005") == 0)
                 || (SBStrUtils.stringStartsWith(ANode.getNamespaceURI(), "urn:org:ebics:"))));
    }
    
    public static TElXMLEnvelopedSignatureTransform create__fpcvirtualclassmethod__(Class __ClassType)
    {
        return new TElXMLEnvelopedSignatureTransform();
    }
    
    public TElXMLEnvelopedSignatureTransform()
    {
        super();
        // Sets the transform properties to every enum value from tpConcatenate through
        // tpC14NCommutative, inclusive.
        ArrayHelper.assignSet(EnumSet.range(
            $SBXMLTransform$$InternEnum$1.tpConcatenate, 
            $SBXMLTransform$$InternEnum$1.tpC14NCommutative), 
            this.FTransformProperties);
        // Reads the shared default once, here; a later setDefaultStrictMode call affects only
        // instances created after it.
        FStrictMode = SBXMLTransform.DefaultEnvelopedSignatureTransformStrictMode;
    }
    
    public boolean getStrictMode()
    {
        return FStrictMode;
    }
    
    public void setStrictMode(boolean value)
    {
        FStrictMode = value;
    }
    
    /* fpc_virtualclassmethod */
    public static String getDefaultTransformAlgorithmURI(Class __ClassType)
    {
        // Forwards to the base class's static method with the same class type; this class's own
        // URI comes from getDefaultTransformAlgorithmURI__fpcvirtualclassmethod__.
        return TElXMLTransform.getDefaultTransformAlgorithmURI(__ClassType);
    }
    
    /* fpc_virtualclassmethod */
    public static boolean isTransformAlgorithmSupported(Class __ClassType, String AAlgorithmURI)
    {
        return TElXMLTransform.isTransformAlgorithmSupported(__ClassType, AAlgorithmURI);
    }
    
    public static boolean getDefaultStrictMode()
    {
        return SBXMLTransform.DefaultEnvelopedSignatureTransformStrictMode;
    }
    
    public static void setDefaultStrictMode(boolean value)
    {
        // Changes a static value shared by every future instance, not by existing ones.
        SBXMLTransform.DefaultEnvelopedSignatureTransformStrictMode = value;
    }
    
    @Override
    public TElXMLTransform clone_2()
    {
        // Copies the algorithm URI, the XML element and the strict-mode flag. Transformed output
        // and the loaded document are not copied. The XML element must be copied because
        // isCurrentSignature searches upward from it.
        TElXMLTransform result = null;
        TElXMLEnvelopedSignatureTransform Ltr = null;
        Ltr = new TElXMLEnvelopedSignatureTransform();
        Ltr.FTransformAlgorithmURI = FTransformAlgorithmURI;
        Ltr.setXMLElement(FXMLElement);
        Ltr.FStrictMode = FStrictMode;
        result = Ltr;
        return result;
    }
    
    @Override
    public boolean concatTransforms(TElXMLTransform ATransform, boolean AReverse)
    {
        // Reports that this transform can be combined only with another enveloped-signature
        // transform; nothing from ATransform is merged into this one.
        return (ATransform instanceof TElXMLEnvelopedSignatureTransform);
    }
    
    @Override
    public short transformData(TElXMLDOMNode AContextNode, TElXMLDOMNode AReferenceNode)
    {
        short result = 0;
        // Discards the output of the previous call before producing a new one.
        clearData();
        if (AContextNode != null)
        {
            // node type 9: document
            if ((AReferenceNode == null) && (AContextNode.getParentNode() != null) &&
                (AContextNode.getParentNode().getNodeType() == 9))
                result = transformData(AContextNode.getParentNode().getChildNodes(), (TElXMLDOMNode [])null);
            else
            {
                FTransformedNode = transformNode(AContextNode);
                // Without an explicit reference node, the context node's parent becomes the
                // reference node.
                if (AReferenceNode == null)
                    FReferenceNode = AContextNode.getParentNode();
                else
                    FReferenceNode = AReferenceNode;
                result = 2;
            }
        }
        else
            result = 2;
        return result;
    }
    
    @Override
    public short transformData(TElXMLDOMNodeList AContextNodes, TElXMLDOMNode [] AReferenceNodes)
    {
        short result = 0;
        clearData();
        if ((AContextNodes == null) || (AContextNodes.getFirstNode() == null))
        {
            result = 4;
            return result;
        }
        {
            TElXMLDOMNode LNewRoot = null;
            TElXMLDOMNode LCurrent = null;
            int i = 0;
            // All kept nodes are appended under one temporary element created in the input's
            // document, and the output node list is built over that element.
            LNewRoot = AContextNodes.getFirstNode().getOwnerDocument().createElement(" ");
            FTransformedNodes = new TElXMLDOMNodeList(LNewRoot, true);
            // Sizes the reference array to the input count so that index i lines up with the i-th
            // context node.
            FReferenceNodes = (TElXMLDOMNode [])ArrayHelper.resize(FReferenceNodes, new TElXMLDOMNode[AContextNodes.getLength()], false, true);
            LCurrent = AContextNodes.getFirstNode();
            i = 0;
            while (LCurrent != null)
            {
                TElXMLDOMNode LNode = transformNode(LCurrent);
                // A null result, which comes from a top-level node that is itself a removed
                // signature, adds nothing to the output. The counter i still advances, so the
                // reference slots stay aligned with the input positions.
                if (LNode != null)
                {
                    LNewRoot.appendChild(LNode);
                    // Uses the parent of each context node as its reference when no reference
                    // array is given. Otherwise the caller's array is read at the same index and
                    // must be at least as long as the node list.
                    if (((AReferenceNodes != null) ? AReferenceNodes.length : 0) <= (0))
                    {
                        TElXMLDOMNode LParent = LCurrent.getParentNode();
                        FReferenceNodes[i] = LParent;
                    }
                    else
                        FReferenceNodes[i] = AReferenceNodes[i];
                    
                }
                LCurrent = AContextNodes.getNextNode(LCurrent);
                i++;
            }
        }
        result = 4;
        return result;
    }
    
    @Override
    public short transformData(byte [] AContextData)
    {
        short result = 0;
        clearData();
        try
        {
            {
                // Frees any document left over from an earlier call before loading the new one;
                // this instance owns FLoadedDocument.
                Object [] __o = { FLoadedDocument };
                SBUtils.freeAndNil(__o);
                FLoadedDocument = (TElXMLDOMDocument)__o[0];
            }
            FLoadedDocument = SBXMLTransform.loadDocumentFromData(AContextData);
            // Parses the bytes into a document and transforms its root element. Because the root's
            // parent is the document, this ends up in the node-list path.
            result = transformData(FLoadedDocument.getDocumentElement(), (TElXMLDOMNode)null);
        }
        catch (Exception e)
        {
            // When the default exception handler does not claim the exception, it is wrapped in a
            // transform error that names this transform and carries the original message.
            if (!SBBaseClasses.defaultExceptionHandler(e))
                throw new EElXMLTransformError(725514, "Cann't apply {0} transform to binary data. ({1})", new Object[] { "Enveloped Signature", e.getMessage() });
            else
                throw e;
        }
        return result;
    }
    
    public final TElXMLDOMNode transformNode(TElXMLDOMNode ANode)
    {
        TElXMLDOMNode result = null;
        // The helpers are static and read strict mode and FXMLElement through this holder, so self
        // must be set before any of them is called.
        NestedVars __NP = new NestedVars();
        __NP.self = this;
        result = null;
        if (ANode != null)
        {
            if (ANode instanceof TElXMLDOMElement)
            {
                // The hasSignature check runs first so that a tree with nothing to remove is
                // deep-copied in one call instead of being rebuilt node by node. If ANode is
                // itself a removable signature, cloneWithoutSignature returns null.
                if (hasSignature(__NP, (TElXMLDOMElement)ANode))
                {
                    result = cloneWithoutSignature(__NP, (TElXMLDOMElement)ANode);
                    return result;
                }
                
            }
            result = ANode.cloneNode(true);
        }
        return result;
    }
    
    /**
     * Typed method pointer used by create to call the factory with no extra arguments and cast the
     * result.
     */
    public static final class VirtualCreate207 extends MethodPointer
    {
        public VirtualCreate207()
        {
        }
        
        public VirtualCreate207(Object newSelf, String methodName, Class[] signature)
        {
            super(newSelf, methodName, signature);
        }
        
        public VirtualCreate207(ClassTypeDescriptor ctp)
        {
            super(ctp);
        }
        
        public final TElXMLEnvelopedSignatureTransform invoke()
        {
            return (TElXMLEnvelopedSignatureTransform)invokeObjectFunc(new Object[] {  });
        }
    }
    
}

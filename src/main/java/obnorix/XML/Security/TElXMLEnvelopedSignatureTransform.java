/*
 * Implements the enveloped-signature transform, which copies XML input while leaving out signature
 * elements. Input arrives through three transformData overloads. Binary data is parsed into a
 * document. A document element with no reference node is redirected to the node-list overload.
 * Every node then goes through transformNode, which builds a context frame pointing back at this
 * instance and uses hasSignature to choose between a deep clone and cloneWithoutSignature. With
 * FStrictMode off, every recognised signature element is dropped; with it on, only the one matched
 * by isCurrentSignature is dropped, and other signatures are copied with their children still
 * searched.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.util.EnumSet;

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
     * When true, only the signature found by isCurrentSignature is removed. The constructor sets
     * it from the global default, so later changes to that default do not affect existing
     * instances.
     */
    protected boolean FStrictMode;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Scans only the direct children of el and returns the first element child named
     * SignatureValue in the xmldsig namespace, or null if there is none; deeper descendants are
     * not searched.
     */
    public static final TElXMLDOMElement
    getSignatureValueElement(final EnvelopedTransformContext frame, TElXMLDOMElement el) {
        TElXMLDOMElement Result;
        TElXMLDOMNode cur;
        Result = null;
        cur = el.getFirstChild();
        while (cur != null) {
            // Node type 1 is the DOM element type, so text or comment nodes with a matching name
            // are not returned.
            if (cur.getLocalName().equals("SignatureValue") && cur.getNamespaceURI().equals(
                  "http://www.w3.org/2000/09/xmldsig#") && cur.getNodeType() == 1) {
                Result = (TElXMLDOMElement)cur;
                return Result;
            }
            cur = cur.getNextSibling();
        }
        return Result;
    }

    /**
     * Walks up from the transform's own XML element to the nearest ancestor that is a signature.
     * Returns true if that ancestor is el itself, or if both have a SignatureValue child with
     * identical inner XML. For example, a copy of the enclosing signature whose SignatureValue
     * text matches counts as current. Returns false if there is no such ancestor.
     */
    public static final boolean
    isCurrentSignature(final EnvelopedTransformContext frame, TElXMLDOMElement el) {
        boolean Result;
        TElXMLDOMNode cur;
        Result = false;
        // If the transform has no XML element, the loop does not run and the result is false.
        cur = frame.$self.FXMLElement;
        // walk up from the transform's own element to the nearest enclosing signature
        while (cur != null) {
            if (isSignatureElement(frame, cur)) {
                Result = true;
                if (cur == el) return Result;
                TElXMLDOMElement sv1 = getSignatureValueElement(frame, el);
                TElXMLDOMElement sv2 = getSignatureValueElement(frame, (TElXMLDOMElement)cur);
                // If either signature lacks a SignatureValue child, the comparison cannot be made
                // and the method falls through to false.
                if (sv1 != null && sv2 != null) {
                    if (sv1.getInnerXML().equals(sv2.getInnerXML())) return Result;
                }
                // Only the nearest enclosing signature is considered; signatures further up are
                // never checked.
                return false;
            }
            else cur = cur.getParentNode();
        }
        Result = false;
        return Result;
    }

    /**
     * Returns false for null and for non-element nodes. Accepts an xmldsig Signature, or an
     * AuthSignature whose namespace is the H003 URI or begins with "urn:org:ebics:".
     */
    public static final boolean
    isSignatureElement(final EnvelopedTransformContext frame, TElXMLDOMNode el) {
        boolean Result;
        Result = false;
        if (el == null || el.getNodeType() != 1) return Result;
        if ((el.getLocalName().equals("Signature") && el.getNamespaceURI().equals(
              "http://www.w3.org/2000/09/xmldsig#")) || (el.getLocalName().equals("AuthSignature") && (el.getNamespaceURI().equals("http://www.ebics.org/H003") || el.getNamespaceURI().equals("urn:org:ebics:H004") || el.getNamespaceURI().equals("urn:org:ebics:H005") || SBStrUtils.stringStartsWith(el.getNamespaceURI(), "urn:org:ebics:")))) {
            Result = true;
            return Result;
        }
        else {
            Result = false;
            return Result;
        }
    }

    public static boolean
    isTransformAlgorithmSupported__fpcvirtualclassmethod__(Class type, final String value) {
        // Exact, case-sensitive comparison with the enveloped-signature algorithm URI.
        return value.equals("http://www.w3.org/2000/09/xmldsig#enveloped-signature");
    }

    @Override
    public short transformData(TElXMLDOMNode el, TElXMLDOMNode refNode) {
        short Result;
        Result = 0;
        clearData();
        if (el != null) {
            // a document element without explicit reference node is processed as the document's node list
            if (refNode == null && el.getParentNode() != null && el.getParentNode().getNodeType() == 9) {
                Result = transformData(el.getParentNode().getChildNodes(), (TElXMLDOMNode[])null);
                return Result;
            }
            FTransformedNode = transformNode(el);
            // Without an explicit reference node, el's parent becomes the reference.
            if (refNode == null) FReferenceNode = el.getParentNode();
            else 
                FReferenceNode = refNode;
        }
        Result = 2;
        return Result;
    }

    @Override
    public short transformData(TElXMLDOMNodeList elList, TElXMLDOMNode[] refNodes) {
        short Result;
        TElXMLDOMNode cur;
        TElXMLDOMNode tele;
        TElXMLDOMNode parent;
        int i;
        Result = 0;
        clearData();
        if (elList == null || elList.getFirstNode() == null) {
            Result = 4;
            return Result;
        }
        // A dummy element named " " in the first node's owner document serves only as the parent
        // of the transformed nodes.
        tele = elList.getFirstNode().getOwnerDocument().createElement(" ");
        FTransformedNodes = new TElXMLDOMNodeList(tele, true);
        // Sizes the reference array to the list length, giving one slot per input node.
        FReferenceNodes = (TElXMLDOMNode [])ArrayHelper.resizeArray(FReferenceNodes, new TElXMLDOMNode[elList.getLength()], false, true);
        cur = elList.getFirstNode();
        i = 0;
        while (cur != null) {
            TElXMLDOMNode transformedNode = transformNode(cur);
            // A null result means the node itself was a removed signature. Nothing is appended and
            // its reference slot is not assigned, but i still advances so the indexes stay
            // aligned.
            if (transformedNode != null) {
                tele.appendChild(transformedNode);
                if (refNodes == null || refNodes.length <= 0) {
                    parent = cur.getParentNode();
                    FReferenceNodes[i] = parent;
                }
                else 
                    FReferenceNodes[i] = refNodes[i];
            }
            cur = elList.getNextNode(cur);
            i++;
        }
        Result = 4;
        return Result;
    }

    @Override
    public short transformData(byte[] data) {
        short Result;
        Result = 0;
        clearData();
        try {
            {
                // freeAndNil takes its argument through a one-element array so it can clear it,
                // and the field is then read back from that array.
                Object[] docRef = {FLoadedDocument};
                SBUtils.freeAndNil(docRef);
                FLoadedDocument = (TElXMLDOMDocument)docRef[0];
                FLoadedDocument = SBXMLTransform.loadDocumentFromData(data);
                Result = transformData(FLoadedDocument.getDocumentElement(), (TElXMLDOMNode)null);
                return Result;
            }
        }
        catch (java.lang.Exception ex) {
            {
                // If the default handler does not claim the exception, it is wrapped in a
                // transform error naming this transform; otherwise the original exception is
                // rethrown.
                if (!SBBaseClasses.defaultExceptionHandler(ex, ""))
                    throw new EElXMLTransformError(725514, "Cann't apply {0} transform to binary data. ({1})",
                          "Enveloped Signature", ex.getMessage());
                throw ex;
            }
        }
    }

    public static final TElXMLDOMElement
    cloneWithoutSignature(final EnvelopedTransformContext frame, TElXMLDOMElement el) {
        TElXMLDOMElement Result;
        TElXMLDOMElement ce;
        TElXMLDOMElement chce;
        TElXMLDOMNode cur;
        Result = null;
        if (el == null) return Result;
        // This is the same removal test as in hasSignature, and the two must stay in agreement.
        if (!isSignatureElement(frame, el) || (frame.$self.FStrictMode && !isCurrentSignature(frame, el))) {
            ce = (TElXMLDOMElement)el.cloneNode(false);
            cur = el.getFirstChild();
            while (cur != null) {
                if (!(cur instanceof TElXMLDOMElement)) {
                    ce.appendChild(cur.cloneNode(true));
                    cur = cur.getNextSibling();
                }
                else {
                    chce = cloneWithoutSignature(frame, (TElXMLDOMElement)cur);
                    if (chce != null) {
                        ce.appendChild(chce, true);
                        cur = cur.getNextSibling();
                    }
                    else cur = cur.getNextSibling();
                }
            }
            Result = ce;
            return Result;
        }
        else {
            Result = null;
            return Result;
        }
    }

    public static final boolean hasSignature(
          final EnvelopedTransformContext frame, TElXMLDOMElement el) {
        boolean Result;
        TElXMLDOMNode tnode;
        Result = false;
        if (el == null) return Result;
        if (!isSignatureElement(frame, el) || (frame.$self.FStrictMode && !isCurrentSignature(frame, el))) {
            tnode = el.getFirstChild();
            while (tnode != null && !Result) {
                if (tnode instanceof TElXMLDOMElement) {
                    Result = hasSignature(frame, (TElXMLDOMElement)tnode);
                    tnode = tnode.getNextSibling();
                }
                else 
                    tnode = tnode.getNextSibling();
            }
            return Result;
        }
        // In strict mode a foreign signature does not count, and its children are searched above.
        Result = true;
        return Result;
    }

    public TElXMLEnvelopedSignatureTransform() {
        super();
        // EnumSet.range includes both ends, so every property from tpConcatenate through
        // tpC14NCommutative is added.
        ArrayHelper.includeAll(EnumSet.range(TransformProperty.tpConcatenate,
              TransformProperty.tpC14NCommutative), FTransformProperties);
        FStrictMode = SBXMLTransform.DefaultEnvelopedSignatureTransformStrictMode;
    }

    public static TElXMLEnvelopedSignatureTransform
    create(Class type) {
        final CreateInvoker invoker = new CreateInvoker();
        new CreateInvoker(type,
              "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(invoker);
        return (TElXMLEnvelopedSignatureTransform)invoker.invoke();
    }

    public static TElXMLEnvelopedSignatureTransform
    create__fpcvirtualclassmethod__(Class type) {
        return new TElXMLEnvelopedSignatureTransform();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * The process-wide default read by the constructor; changing it affects only instances created
     * afterwards.
     */
    public static boolean getDefaultStrictMode() {
        return SBXMLTransform.DefaultEnvelopedSignatureTransformStrictMode;
    }

    public static String getDefaultTransformAlgorithmURI(Class type) {
        return TElXMLTransform.getDefaultTransformAlgorithmURI(type);
    }

    public static String
    getDefaultTransformAlgorithmURI__fpcvirtualclassmethod__(Class type) {
        return "http://www.w3.org/2000/09/xmldsig#enveloped-signature";
    }

    public static boolean isTransformAlgorithmSupported(Class type, final String value) {
        return TElXMLTransform.isTransformAlgorithmSupported(type, value);
    }

    public static void setDefaultStrictMode(final boolean value) {
        SBXMLTransform.DefaultEnvelopedSignatureTransformStrictMode = value;
    }

    @Override
    public TElXMLTransform clone_2() {
        TElXMLTransform Result;
        TElXMLEnvelopedSignatureTransform o;
        Result = null;
        o = new TElXMLEnvelopedSignatureTransform();
        o.FTransformAlgorithmURI = FTransformAlgorithmURI;
        o.setXMLElement(FXMLElement);
        o.FStrictMode = FStrictMode;
        Result = o;
        return Result;
    }

    @Override
    public boolean concatTransforms(TElXMLTransform t, boolean clear) {
        boolean Result;
        Result = false;
        if (t instanceof TElXMLEnvelopedSignatureTransform) {
            Result = true;
            return Result;
        }
        else
        return Result;
    }

    public boolean getStrictMode() {
        return FStrictMode;
    }

    public void setStrictMode(final boolean v) {
        FStrictMode = v;
    }

    /**
     * Null input gives null. An element containing a removable signature is rebuilt without it,
     * which gives null if the element itself is removed. Any other node is deep-cloned. A new
     * frame is bound to this instance on each call.
     */
    public final TElXMLDOMNode transformNode(TElXMLDOMNode node) {
        TElXMLDOMNode Result;
        final EnvelopedTransformContext frame = new EnvelopedTransformContext();
        frame.$self = this;
        Result = null;
        if (node != null) {
            if (node instanceof TElXMLDOMElement) {
                if (hasSignature(frame, (TElXMLDOMElement)node)) return cloneWithoutSignature(
                      frame, (TElXMLDOMElement)node);
            }
            Result = node.cloneNode(true);
        }
        return Result;
    }

    /**
     * Typed wrapper that casts the generic invoker result to this transform type.
     */
    public static final class CreateInvoker extends VirtualClassMethodInvoker
    {
        public CreateInvoker(MethodRecord record) {
            super(record);
        }

        public CreateInvoker(Object data, String name, Class[] argTypes) {
            super(data, name, argTypes);
        }

        public CreateInvoker() {
        }

        public final TElXMLEnvelopedSignatureTransform invoke() {
            return (TElXMLEnvelopedSignatureTransform)(invokeObjectFunc(new Object[0]));
        }
    }
}

/*
 * Models an AdES element, named HashDataInfo by default, that carries a uri attribute and a
 * transform chain. getHashData feeds caller-supplied raw bytes, or failing that a DOM node,
 * through the chain. loadFromXML and saveToXML handle only the uri attribute and the Transforms
 * child. The byte and node inputs are set only through setters, and Destroy releases the chain and
 * the held data.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLHashDataInfo extends TElXMLAdESElement
{
    protected String FURI;
    /**
     * FURIData and FURINode are never filled by loadFromXML; callers must set one of them before
     * calling getHashData.
     */
    protected byte[] FURIData;
    protected TElXMLDOMNode FURINode;
    protected TElXMLTransformChain FTransformChain;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElXMLHashDataInfo(short elementType) {
        this(elementType, "HashDataInfo", false);
    }

    public TElXMLHashDataInfo(short elementType, final String localName) {
        this(elementType, localName, false);
    }

    public TElXMLHashDataInfo(short elementType, final String localName, boolean prefixed) {
        super(elementType, localName, prefixed);
        // The chain takes this element's namespace, so the Transforms child is looked up and
        // written in the same namespace.
        FTransformChain = new TElXMLTransformChain(FNamespaceURI);
        FURI = SBXMLDefs.EmptyXMLString;
    }

    public static TElXMLHashDataInfo
    create(Class type, short elementType, final String localName, boolean prefixed) {
        final CreateInvoker invoker = new CreateInvoker();
        new CreateInvoker(type,
              "create__fpcvirtualclassmethod__", new Class[]{Class.class, short.class, String.class, boolean.class}).fpcDeepCopy(invoker);
        return (TElXMLHashDataInfo)invoker.invoke(elementType, localName, prefixed);
    }

    public static TElXMLHashDataInfo
    create__fpcvirtualclassmethod__(Class type, short elementType, final String localName, boolean prefixed) {
        return new TElXMLHashDataInfo(elementType, localName, prefixed);
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        {
            Object[] chainRef = {FTransformChain};
            // freeAndNil and the release helpers take one-element arrays so they can clear the
            // reference, which is then read back into the field.
            SBUtils.freeAndNil(chainRef);
            FTransformChain = (TElXMLTransformChain)chainRef[0];
            String[] uriRef = new String[1];
            ArrayHelper.initStringElement(uriRef, 0);
            uriRef[0] = FURI;
            SBUtils.releaseString(uriRef);
            FURI = uriRef[0];
            byte[][] dataRef = new byte[1][];
            ArrayHelper.initByteArrayElement(dataRef, 0);
            dataRef[0] = FURIData;
            SBUtils.releaseArray(dataRef);
            FURIData = dataRef[0];
            // The node is only dropped, not freed, because this object does not own it.
            FURINode = null;
            super.Destroy();
        }
    }

    @Override
    public void assign(TElXMLAdESElement src) {
        throw new EElXMLAdESError("Not implemented");
    }

    @Override
    public void clear() {
        super.clear();
        FURI = SBXMLDefs.EmptyXMLString;
        FTransformChain.clear();
    }

    @Override
    public TElXMLAdESElement createInstance(short elementType) {
        return new TElXMLHashDataInfo(elementType);
    }

    /**
     * Non-empty bytes take priority over the node. For example, an empty byte array together with
     * a node set uses the node. With neither set, it throws "Reference requires a context".
     */
    public final byte[] getHashData() {
        byte[] Result;
        Result = null;
        if (getURIData() != null && getURIData() != null && getURIData().length > 0) {
            Result = getTransformChain().transformData(getURIData(), (short)1);
        }
        else {
            if (getURINode() != null) Result = getTransformChain().transformData(getURINode(), (short)1);
            else {
                {
                    throw new EElXMLAdESError(725505, "Reference requires a context");
                }
            }
        }
        return Result;
    }

    public TElXMLTransformChain getTransformChain() {
        return FTransformChain;
    }

    public String getURI() {
        return FURI;
    }

    public byte[] getURIData() {
        return FURIData;
    }

    public TElXMLDOMNode getURINode() {
        return FURINode;
    }

    @Override
    public boolean isEmpty() {
        boolean Result;
        Result = (FURI == null || FURI.length() == 0) && FTransformChain.getCount() == 0;
        return Result;
    }

    @Override
    public void loadFromXML(TElXMLDOMElement element) {
        {
            super.loadFromXML(element);
            // Reads the lower-case attribute name "uri".
            FURI = element.getAttribStrings("uri");
            TElXMLDOMElement nodeElement = SBXMLSec.findChildElementXAdES(element, "Transforms", FNamespaceURI);
            // If there is no Transforms child, the chain is left as it was.
            if (nodeElement != null) FTransformChain.loadFromXML(nodeElement);
        }
    }

    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter) {
        TElXMLDOMElement Result;
        Result = super.saveToXML(document, formatter);
        // The uri attribute is always written, even when empty.
        Result.setAttribStrings("uri", FURI);
        TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, Result, FTransformChain, document);
        return Result;
    }

    public void setTransformChain(final TElXMLTransformChain value) {
        // Replaces the reference without freeing the old chain; Destroy frees whichever chain is
        // held at that point.
        FTransformChain = value;
    }

    public void setURI(final String value) {
        FURI = value;
    }

    public void setURIData(final byte[] value) {
        FURIData = value;
    }

    public void setURINode(final TElXMLDOMNode value) {
        FURINode = value;
    }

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

        public final TElXMLHashDataInfo invoke(short elementType, final String localName, boolean prefixed) {
            return (TElXMLHashDataInfo)(invokeObjectFunc(new Object[]{elementType, localName, prefixed}));
        }
    }

    /**
     * Skips the initialisation done by the other constructors, so FTransformChain and FURI start
     * as null.
     */
    public TElXMLHashDataInfo() {
    }
}

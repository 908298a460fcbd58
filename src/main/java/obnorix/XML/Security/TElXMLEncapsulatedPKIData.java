/*
 * Holds one ASN.1 object carried as base64 text inside an XAdES element, together with an optional
 * Id attribute and an encoding code. loadFromXML and saveToXML mirror each other: the Id attribute
 * maps to FID, the element text maps to FData through base64, and for versions other than 1 the
 * Encoding attribute maps to FEncoding through five fixed URIs. Version 1 always uses encoding 1
 * and never reads or writes that attribute, and setEncoding refuses changes there. Subclasses and
 * lists reuse it through createInstance, assign and the name-bound create.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLEncapsulatedPKIData extends TElXMLAdESElement {
    /**
     * Value of the Id attribute; written only when non-empty.
     */
    protected String FID;

    protected byte[] FData;

    /**
     * Encoding code: 1 DER, 2 CER, 3 BER, 4 PER, 5 XER, as mapped in loadFromXML and saveToXML; 1
     * is the default.
     */
    protected short FEncoding;

    @Override
    public void assign(TElXMLAdESElement other) {
        // A null argument also fails this check, so it raises the same error as an unrelated
        // element type.
        if (!(other instanceof TElXMLEncapsulatedPKIData)) {
            throw new EElXMLAdESError(726275, "Invalid type cast");
        }

        super.assign(other);
        TElXMLEncapsulatedPKIData encapsulatedPKIData = (TElXMLEncapsulatedPKIData) other;
        this.FID = encapsulatedPKIData.FID;
        this.FData = SBBufferUtils.cloneArray(encapsulatedPKIData.FData);
        // FID and FEncoding are assigned directly, while the buffer goes through cloneArray.
        this.FEncoding = encapsulatedPKIData.FEncoding;
    }

    @Override
    public void clear() {
        super.clear();
        // Resets to the same state the version-taking constructors set up.
        this.FID = SBXMLDefs.EmptyXMLString;
        this.FData = new byte[0];
        this.FEncoding = 1;
    }

    @Override
    public TElXMLAdESElement createInstance(short version) { return new TElXMLEncapsulatedPKIData(version); }

    public byte[] getData() {
        return FData;
    }

    public short getEncoding() {
        return FEncoding;
    }

    public String getID() {
        return FID;
    }

    @Override
    public  boolean isEmpty() {
        // The encoding is ignored, so an object with no Id and a zero-length buffer counts as
        // empty even with encoding 3.
        return (FID == null || FID.length() == 0) && (FData == null || FData.length == 0);
    }

    @Override
    public void loadFromXML(TElXMLDOMElement element) {
        String encStr = "";
        super.loadFromXML(element);

        try {
            this.FID = element.getAttribStrings("Id");

            if (this.FVersion == 1) {
                this.FEncoding = 1;
            } else {
                encStr = SBStrUtils.stringTrim(element.getAttribStrings("Encoding"));

                // A missing, blank or unrecognised Encoding value falls back to 1, so loading
                // never fails on this attribute.
                if (encStr != null && encStr.length() != 0) {
                    if (encStr.equals("http://uri.etsi.org/01903/v1.2.2#DER")) {
                        this.FEncoding = 1;
                    } else if (encStr.equals("http://uri.etsi.org/01903/v1.2.2#CER")) {
                        this.FEncoding = 2;
                    } else if (encStr.equals("http://uri.etsi.org/01903/v1.2.2#BER")) {
                        this.FEncoding = 3;
                    } else if (encStr.equals("http://uri.etsi.org/01903/v1.2.2#PER")) {
                        this.FEncoding = 4;
                    } else if (encStr.equals("http://uri.etsi.org/01903/v1.2.2#XER")) {
                        this.FEncoding = 5;
                    } else {
                        this.FEncoding = 1;
                    }
                } else {
                    this.FEncoding = 1;
                }
            }

            // FData is rebuilt from the element's text by base64 decoding, after the attributes
            // are read.
            this.FData = SBXMLUtils.convertFromBase64String(SBXMLUtils.getStrictTextFromXMLElement(element));
        } finally {
            // The local string goes through SBUtils.releaseString in a one-element holder on
            // normal and exceptional exit alike.
            String[] encStrHolder = new String[1];
            ArrayHelper.initStringElement(encStrHolder, 0);
            encStrHolder[0] = encStr;
            SBUtils.releaseString(encStrHolder);
        }
    }

    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter) {
        String encStr = "";
        TElXMLDOMElement result = super.saveToXML(document, formatter);

        try {
            if (this.FID != null && this.FID.length() > 0) {
                result.setAttribStrings("Id", this.FID);
            }

            // Unlike loading, saving is strict: a code outside 1 to 5 raises error 726277 instead
            // of falling back, for example after setEncoding(7).
            if (this.FVersion != 1) {
                switch(this.FEncoding) {
                case 1:
                    encStr = "http://uri.etsi.org/01903/v1.2.2#DER";
                    break;
                case 2:
                    encStr = "http://uri.etsi.org/01903/v1.2.2#CER";
                    break;
                case 3:
                    encStr = "http://uri.etsi.org/01903/v1.2.2#BER";
                    break;
                case 4:
                    encStr = "http://uri.etsi.org/01903/v1.2.2#PER";
                    break;
                case 5:
                    encStr = "http://uri.etsi.org/01903/v1.2.2#XER";
                    break;
                default:
                    throw new EElXMLAdESError(726277, "ASN.1 data encoding method not supported.");
                }

                result.setAttribStrings("Encoding", encStr);
            }

            // The payload is written as base64 text through the formatter after the attributes,
            // reusing encStr so the finally block releases it.
            encStr = SBXMLUtils.convertToBase64String(this.FData);
            TElXMLCustomFormatter.appendText(TElXMLCustomFormatter.class, formatter, result, encStr, (short)1);
        } finally {
            String[] encStrHolder = new String[1];
            ArrayHelper.initStringElement(encStrHolder, 0);
            encStrHolder[0] = encStr;
            SBUtils.releaseString(encStrHolder);
        }

        return result;
    }

    public final void setData(byte[] value) {
        this.FData = SBBufferUtils.cloneArray(value);
    }

    public final void setEncoding(short value) {
        // No range check applies; only the version-1 rule is enforced, and out-of-range codes
        // surface later in saveToXML.
        if (this.FVersion == 1) {
            throw new EElXMLAdESError(726278, "Property not supported in specified XAdES version.");
        } else {
            this.FEncoding = value;
        }
    }

    public void setID(String value) {
        this.FID = value;
    }

    /**
     * Starts as empty by isEmpty: empty Id, zero-length data and DER encoding.
     */
    public TElXMLEncapsulatedPKIData(short version) {
        super(version, "EncapsulatedPKIData", false);
        this.FID = SBXMLDefs.EmptyXMLString;
        this.FData = new byte[0];
        this.FEncoding = 1;
    }

    public TElXMLEncapsulatedPKIData(short version, String element_name) {
        super(version, element_name, false);
        this.FID = SBXMLDefs.EmptyXMLString;
        this.FData = new byte[0];
        this.FEncoding = 1;
    }

    public TElXMLEncapsulatedPKIData(short version, String element_name, boolean required) {
        super(version, element_name, required);
        this.FID = SBXMLDefs.EmptyXMLString;
        this.FData = new byte[0];
        this.FEncoding = 1;
    }

    /**
     * Unlike the other constructors this one does not initialise FID, FData or FEncoding itself.
     */
    public TElXMLEncapsulatedPKIData() {
        super();
    }

    public static TElXMLEncapsulatedPKIData create(Class cls, short version, String element_name, boolean required) {
        CreateInvoker invoker = new CreateInvoker();
        // Same name-bound construction as in the subclass: the invoker targets
        // create__fpcvirtualclassmethod__ on cls, which builds the object from the three remaining
        // arguments.
        new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, short.class, String.class, boolean.class }).fpcDeepCopy(invoker);
        return invoker.invoke(version, element_name, required);
    }

    public static TElXMLEncapsulatedPKIData create__fpcvirtualclassmethod__(Class cls, short version, String element_name, boolean required) {
        return new TElXMLEncapsulatedPKIData(version, element_name, required);
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        // FData and FID are each passed to the release helpers through a one-element holder and
        // the holder's content written back, so the fields reflect the release before
        // super.Destroy runs.
        byte[][] dataHolder = new byte[1][];
        ArrayHelper.initByteArrayElement(dataHolder, 0);
        dataHolder[0] = this.FData;
        SBUtils.releaseArray(dataHolder);
        this.FData = dataHolder[0];
        String[] idHolder = new String[1];
        ArrayHelper.initStringElement(idHolder, 0);
        idHolder[0] = this.FID;
        SBUtils.releaseString(idHolder);
        this.FID = idHolder[0];
        super.Destroy();
    }

    public static final class CreateInvoker extends VirtualClassMethodInvoker {
        public CreateInvoker(MethodRecord method) {
            super(method);
        }

        public CreateInvoker(Object cls, String fullMethodName, Class[] argsClasses) {
            super(cls, fullMethodName, argsClasses);
        }

        public CreateInvoker() {
            super();
        }

        public final TElXMLEncapsulatedPKIData invoke(short version, String element_name, boolean required) {
            return (TElXMLEncapsulatedPKIData) this.invokeObjectFunc(new Object[] { version, element_name, required });
        }
    };
}

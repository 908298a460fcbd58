/*
 * Models the XML Encryption EncryptionMethod element: an Algorithm attribute, an optional KeySize
 * integer, optional OAEPparams bytes carried as Base64 text, and an optional DigestMethod child in
 * the XML Signature namespace. loadFromXML clears, validates the element and reads each part that
 * is present. saveToXML writes only the parts that are set, and isEmpty uses the same tests, so an
 * enclosing encrypted type skips a method with nothing set.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLEncryptedDataStructureError;
import obnorix.XML.EElXMLEncryptionError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLEncryptionMethodType extends TElXMLCustomElement {
    protected String FAlgorithm;
    protected String FDigestMethod;
    protected byte[] FOAEPparams;
    /**
     * Zero or negative means unset: isEmpty treats it as empty and saveToXML omits KeySize.
     */
    protected int FKeySize;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElXMLEncryptionMethodType() {
        this.FDigestMethod = (this.FAlgorithm = SBXMLDefs.EmptyXMLString);
        this.FOAEPparams = new byte[0];
        this.FKeySize = 0;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        // The OAEP byte array and both strings each pass through a one-slot holder to the SBUtils
        // release calls and are read back before the base Destroy runs.
        byte[][] arrays = new byte[1][];
        ArrayHelper.clearArray(arrays, 0);
        arrays[0] = this.FOAEPparams;
        SBUtils.releaseArray(arrays);
        this.FOAEPparams = arrays[0];
        String[] values = new String[1];
        ArrayHelper.clearString(values, 0);
        values[0] = this.FAlgorithm;
        SBUtils.releaseString(values);
        this.FAlgorithm = values[0];
        values = new String[1];
        ArrayHelper.clearString(values, 0);
        values[0] = this.FDigestMethod;
        SBUtils.releaseString(values);
        this.FDigestMethod = values[0];
        super.Destroy();
    }

    @Override
    public void clear() {
        super.clear();
        this.FDigestMethod = (this.FAlgorithm = SBXMLDefs.EmptyXMLString);
        this.FKeySize = 0;
        // Reset to a fresh zero-length array rather than null, matching the constructor.
        this.FOAEPparams = new byte[0];
    }

    public String getAlgorithm() {
        return this.FAlgorithm;
    }

    public String getDigestMethod() {
        return this.FDigestMethod;
    }

    public int getKeySize() {
        return this.FKeySize;
    }

    public byte[] getOAEPparams() {
        // Returns the stored array itself, whereas setOAEPparams stores the result of
        // SBBufferUtils.cloneArray.
        return this.FOAEPparams;
    }

    public final boolean isEmpty() {
        return (this.FAlgorithm == null || this.FAlgorithm.length() == 0) && this.FKeySize <= 0 && (this.FOAEPparams == null || this.FOAEPparams.length == 0) && (this.FDigestMethod == null || this.FDigestMethod.length() == 0);
    }

    @Override
    public void loadFromXML(TElXMLDOMElement element) {
        // Clearing first means a failed load leaves all four values reset.
        this.clear();
        if (element == null) {
            throw new EElXMLEncryptedDataStructureError(725003, "No XML element available.");
        }
        String localName = element.getLocalName();
        int state = ArrayHelper.state;
        // Passes when the local name is EncryptionMethod and either the namespace is XML
        // Encryption or the prefix is "xenc"; an xenc-prefixed element in another namespace is
        // still accepted.
        if (!localName.equals("EncryptionMethod") || !element.getNamespaceURI().equals("http://www.w3.org/2001/04/xmlenc#") && !element.getPrefix().equals("xenc")) {
            throw new EElXMLEncryptedDataStructureError(725009, "Invalid XML element.");
        } else {
            TElXMLDOMElement child = null;
            this.FXMLElement = element;
            this.FAlgorithm = element.getAttribStrings("Algorithm");
            child = SBXMLSec.findChildElementEnc(element, "KeySize");
            if (child != null) {
                // The text is trimmed before parsing, so " 256 " gives 256; unparsable text
                // behaves as SBStrUtils.strToInt does.
                this.FKeySize = SBStrUtils.strToInt(SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(child)));
            }

            child = SBXMLSec.findChildElementEnc(element, "OAEPparams");
            if (child != null) {
                // Base64 text is decoded to raw bytes here and encoded back by saveToXML.
                this.FOAEPparams = SBXMLUtils.convertFromBase64String(SBXMLUtils.getStrictTextFromXMLElement(child));
            }

            // DigestMethod belongs to the XML Signature namespace, hence the Sig lookup, and only
            // its Algorithm attribute is kept.
            child = SBXMLSec.findChildElementSig(element, "DigestMethod");
            if (child != null) {
                this.FDigestMethod = child.getAttribStrings("Algorithm");
            }

        }
    }

    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter) {
        String text = "";
        if (document == null) {
            throw new EElXMLEncryptionError(725002, "No XML document available.");
        } else {
            TElXMLDOMElement element = document.createElementNS("http://www.w3.org/2001/04/xmlenc#", "EncryptionMethod");
            this.FXMLElement = element;
            if (this.FAlgorithm != null && this.FAlgorithm.length() > 0) {
                element.setAttribStrings("Algorithm", this.FAlgorithm);
            }

            try {
                // A KeySize of 0 or below is not written; a value of 256 is written as the text
                // "256".
                if (this.getKeySize() > 0) {
                    text = SBStrUtils.intToStr(this.FKeySize);
                    TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, element, document.createElementNS("http://www.w3.org/2001/04/xmlenc#", "KeySize"), text, ( short) 0);
                }

                if (this.FOAEPparams != null && this.FOAEPparams.length > 0) {
                    text = SBXMLUtils.convertToBase64String(this.FOAEPparams);
                    TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, element, document.createElementNS("http://www.w3.org/2001/04/xmlenc#", "OAEPparams"), text, ( short) 1);
                }

                if (this.FDigestMethod != null && this.FDigestMethod.length() > 0) {
                    // Written in the XML Signature namespace with the algorithm as an attribute,
                    // mirroring how loadFromXML reads it back.
                    TElXMLDOMElement digestElement = document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "DigestMethod");
                    digestElement.setAttribStrings("Algorithm", this.FDigestMethod);
                    TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, element, digestElement);
                }
            } finally {
                // Runs whether or not appending throws, passing the last text built (the key-size
                // or Base64 string, or the initial empty string) to releaseString.
                String[] values = new String[1];
                ArrayHelper.clearString(values, 0);
                values[0] = text;
                SBUtils.releaseString(values);
            }

            return element;
        }
    }

    public void setAlgorithm(String value) {
        this.FAlgorithm = value;
    }

    public void setDigestMethod(String value) {
        this.FDigestMethod = value;
    }

    public void setKeySize(int value) {
        this.FKeySize = value;
    }

    public final void setOAEPparams(byte[] value) {
        // Stores the result of SBBufferUtils.cloneArray rather than the argument itself.
        this.FOAEPparams = SBBufferUtils.cloneArray(value);
    }
}

/*
 * Reads and writes the XML Encryption 1.1 Salt element, which holds PBKDF2 salt bytes in a
 * Specified child. loadFromXML checks the element's name and namespace, finds Specified and
 * base64-decodes its text into FSpecified. saveToXML builds Salt with one Specified child carrying
 * the base64 text of the bytes. Only the Specified form of the salt is read or written.
 */
package obnorix.XMLSecurity;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBEncoding;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLError;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLPBKDF2Salt extends TElXMLCustomElement {
    /**
     * Starts as the empty array from SBUtils.emptyArray, so saving before any salt is set fails.
     */
    protected byte[] FSpecified;
    static {
        fpc_init_typed_consts_helper();
    }

    public TElXMLPBKDF2Salt() {
        super();
        FSpecified = SBUtils.emptyArray();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        {
            byte[] bArrayTempObj1[] = new byte[1][];
            ArrayHelper.setByteArrayLength(bArrayTempObj1, (int) (0));
            bArrayTempObj1[(int) (0)] = FSpecified;
            SBUtils.releaseArray(bArrayTempObj1);
            FSpecified = bArrayTempObj1[(int) (0)];
        }
        super.Destroy();
    }

    public byte[] getSpecified() {
        return FSpecified;
    }

    @Override
    public void loadFromXML(TElXMLDOMElement e) {
        TElXMLDOMElement el;
        if (e == null)
            throw new EElXMLError(725003, "No XML element available.");
        // Accepts the element when the local name is Salt and either the namespace is the xmlenc11
        // URI or the prefix is xenc11, so a prefix of xenc11 passes even with another namespace.
        if (!((((ArrayHelper.compareStrings(e.getLocalName(), "Salt") == 0)) && (((ArrayHelper.compareStrings(e.getNamespaceURI(), "http://www.w3.org/2009/xmlenc11#") == 0)) || (ArrayHelper.compareStrings(e.getPrefix(), "xenc11") == 0)))))
            throw new EElXMLError(725009, "Invalid XML element: expected %s:%s element", "xenc11", "Salt");
        el = SBXMLUtils.findElementByName(e, "Specified", "http://www.w3.org/2009/xmlenc11#");
        // A Salt without a Specified child is rejected, and FSpecified keeps its previous bytes.
        if (el == null)
            throw new EElXMLError(725009, "Invalid XML element.");
        FSpecified = SBEncoding.base64DecodeArray(el.getTextContent());
    }

    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument xml, TElXMLCustomFormatter f) {
        TElXMLDOMElement e, el;
        if (xml == null)
            throw new EElXMLError(725002, "No XML document available.");
        e = xml.createElementNS("http://www.w3.org/2009/xmlenc11#", "Salt");
        // A null or zero-length salt refuses to save, and the Salt element created just before is
        // discarded.
        if ((((FSpecified != null) ? FSpecified.length : (0)) <= (0)))
            throw new EElXMLError(725003, "No XML element available.");
        el = xml.createElementNS("http://www.w3.org/2009/xmlenc11#", "Specified");
        el.setTextContent(SBEncoding.base64EncodeArray(FSpecified, false));
        e.appendChild(el);
        return e;
    }

    /**
     * The field takes the same array reference, so later changes by the caller show in what is
     * saved.
     */
    public void setSpecified(byte[] value) {
        FSpecified = value;
    }
}

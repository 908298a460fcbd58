/*
 * Reads and writes the XML Encryption 1.1 PRF element, which carries only an Algorithm URI
 * attribute. The algorithm defaults to the HMAC-SHA256 identifier. loadFromXML checks the
 * element's name and namespace or prefix, then takes the attribute. saveToXML writes a PRF element
 * with that attribute.
 */
package obnorix.XMLSecurity;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLError;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLPRFAlgorithmIdentifierType extends TElXMLCustomElement {
    protected String FAlgorithm;
    static {
        fpc_init_typed_consts_helper();
    }

    public TElXMLPRFAlgorithmIdentifierType() {
        super();
        FAlgorithm = "http://www.w3.org/2001/04/xmldsig-more#hmac-sha256";
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        {
            String stringTempObj1[] = new String[1];
            ArrayHelper.setStringArrayLength(stringTempObj1, (int) (0));
            stringTempObj1[(int) (0)] = FAlgorithm;
            SBUtils.releaseString(stringTempObj1);
            FAlgorithm = stringTempObj1[(int) (0)];
        }
        super.Destroy();
    }

    public String getAlgorithm() {
        return FAlgorithm;
    }

    @Override
    public void loadFromXML(TElXMLDOMElement e) {
        if (e == null)
            throw new EElXMLError(725003, "No XML element available.");
        // Accepted when the local name is PRF and either the namespace is the xmlenc11 URI or the
        // prefix is xenc11.
        if (!((((ArrayHelper.compareStrings(e.getLocalName(), "PRF") == 0)) && (((ArrayHelper.compareStrings(e.getNamespaceURI(), "http://www.w3.org/2009/xmlenc11#") == 0)) || (ArrayHelper.compareStrings(e.getPrefix(), "xenc11") == 0)))))
            throw new EElXMLError(725009, "Invalid XML element: expected %s:%s element", "xenc11", "PRF");
        // The attribute is taken without checking, so whatever getAttribStrings returns for a
        // missing attribute replaces the default.
        FAlgorithm = e.getAttribStrings("Algorithm");
    }

    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument xml, TElXMLCustomFormatter f) {
        TElXMLDOMElement e;
        if (xml == null)
            throw new EElXMLError(725002, "No XML document available.");
        e = xml.createElementNS("http://www.w3.org/2009/xmlenc11#", "PRF");
        // The value is written as is, with no check that it is set.
        e.setAttribute("Algorithm", FAlgorithm);
        return e;
    }

    public void setAlgorithm(String value) {
        FAlgorithm = value;
    }
}

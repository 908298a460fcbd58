/*
 * Holds the Algorithm URI of the xenc11 PRF element used with PBKDF2 parameters, defaulting to
 * HMAC-SHA256. Loading checks the element name and copies the Algorithm attribute; saving builds a
 * PRF element carrying only that attribute.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLError;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

/**
 * Represents "PRF" element with the type of "PRFAlgorithmIdentifierType"
 */
public class TElXMLPRFAlgorithmIdentifierType extends TElXMLCustomElement {
    protected String FAlgorithm;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElXMLPRFAlgorithmIdentifierType() {
        super();
        // Default used until XML is loaded or a value is set: the HMAC-SHA256 URI.
        FAlgorithm = "http://www.w3.org/2001/04/xmldsig-more#hmac-sha256";
    }

    @Override
    public void loadFromXML(TElXMLDOMElement elem) {
        if (elem != null) {
            int mode = ArrayHelper.mode;
            // Same acceptance rule as for Salt: local name PRF, and either the xenc11 namespace or
            // the xenc11 prefix.
            if (!elem.getLocalName().equals("PRF") || (!elem.getNamespaceURI().equals("http://www.w3.org/2009/xmlenc11#") && !elem.getPrefix().equals("xenc11")))
                throw new EElXMLError(725009, "Invalid XML element: expected %s:%s element", "xenc11", "PRF");
            // Replaces the default outright with whatever the attribute holds, without checking
            // it.
            FAlgorithm = elem.getAttribStrings("Algorithm");
        }
        else
            throw new EElXMLError(725003, "No XML element available.");
    }

    public static void fpc_init_typed_consts_helper() {}

    @Override
    public void Destroy() {
        String[] algorithmHolder = new String[1];
        ArrayHelper.initStrings(algorithmHolder, 0);
        algorithmHolder[0] = FAlgorithm;
        SBUtils.releaseString(algorithmHolder);
        FAlgorithm = algorithmHolder[0];
        super.Destroy();
    }

    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter) {
        TElXMLDOMElement result;
        if (null == doc)
        	throw new EElXMLError(725002, "No XML document available.");
       	result = doc.createElementNS("http://www.w3.org/2009/xmlenc11#", "PRF");
        // The attribute is always written, even when the value is empty.
        result.setAttribute("Algorithm", FAlgorithm);
        return result;
    }
    
    public String getAlgorithm() {
        return FAlgorithm;    	
    }
    public void setAlgorithm(String value) {
    	FAlgorithm = value; 
    }

}

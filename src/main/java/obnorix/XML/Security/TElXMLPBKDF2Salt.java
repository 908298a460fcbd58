/*
 * Holds the salt bytes of a PBKDF2 parameters Salt element in the xenc11 namespace, reading them
 * from and writing them to a Specified child as base64 text. loadFromXML checks the element name
 * before decoding. saveToXML refuses to write an empty salt, so a freshly built object must be
 * given bytes first.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBEncoding;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLError;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

/**
 * Represents the xenc11 "Salt" element of the PBKDF2 parameters.
 */
public class TElXMLPBKDF2Salt extends TElXMLCustomElement {
    /**
     * Raw salt bytes; they start as an empty array and are replaced, not merged, on load.
     */
    protected byte[] FSpecified;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElXMLPBKDF2Salt() {
        super();
        FSpecified = SBUtils.emptyArray();
    }

    @Override
    public void loadFromXML(TElXMLDOMElement elem1) {
        TElXMLDOMElement elem;
        if (elem1 != null)
        {
			int mode = ArrayHelper.mode;
			// Accepts the element when its local name is Salt and either its namespace is the
			// xenc11 URI or its prefix is xenc11, so a Salt in another namespace with that prefix
			// still passes.
			if ((!(elem1.getLocalName().equals("Salt")) || (!(elem1.getNamespaceURI().equals("http://www.w3.org/2009/xmlenc11#")) && !(elem1.getPrefix().equals("xenc11")))))
    	        throw new EElXMLError(725009, "Invalid XML element: expected %s:%s element", "xenc11", "Salt");
			// The Specified child must exist; without it loading throws 725009.
			elem = SBXMLUtils.findElementByName(elem1, "Specified", "http://www.w3.org/2009/xmlenc11#");
	        if (elem == null)
	            throw new EElXMLError(725009, "Invalid XML element.");
			// Base64 text of the child is decoded into a new byte array that replaces the previous
			// salt.
			FSpecified = SBEncoding.base64DecodeArray(elem.getTextContent());
        }
        else
        	throw new EElXMLError(725003, "No XML element available.");
    }

    public static void fpc_init_typed_consts_helper() {}

    @Override
    public void Destroy() {
        byte[][] specifiedHolder = new byte[1][];
        ArrayHelper.initByteArrays(specifiedHolder, 0);
        specifiedHolder[0] = FSpecified;
        SBUtils.releaseArray(specifiedHolder);
        FSpecified = specifiedHolder[0];
        super.Destroy();
    }

    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter) {
        TElXMLDOMElement result;
        TElXMLDOMElement elem;
        
        if (null == doc)
        	throw new EElXMLError(725002, "No XML document available.");
       	result = doc.createElementNS("http://www.w3.org/2009/xmlenc11#", "Salt"); 

       	// A null or zero-length salt throws before any child is built, so an object fresh from the
       	// constructor cannot be saved.
       	if (FSpecified == null || FSpecified.length <= 0) 
       		throw new EElXMLError(725003, "No XML element available.");		
       	
       	elem = doc.createElementNS("http://www.w3.org/2009/xmlenc11#", "Specified");
       	elem.setTextContent(SBEncoding.base64EncodeArray(FSpecified, false));
       	
       	// The result holds only the Specified child and is returned without being attached to the
       	// document tree.
       	result.appendChild(elem);

        return result;
    }
    
    public byte[] getSpecified() {
		return FSpecified;
	}
	
    public void setSpecified(byte value[]) {
    	FSpecified = value; 
    }
}

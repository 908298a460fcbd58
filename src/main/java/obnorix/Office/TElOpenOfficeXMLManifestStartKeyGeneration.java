/*
 * Models the start-key-generation element of a manifest's encryption data, which holds just a key
 * size and a generation name. loadFromXML clears the object, checks that the element has the right
 * name and namespace, and reads both attributes, falling back to -1 for an unusable key size.
 * saveToXML writes the key size only when it is not negative and always writes the name. Setters
 * raise the modified flag that the owning encryption-data object aggregates.
 */
package obnorix.Office;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElOpenOfficeXMLManifestStartKeyGeneration extends TElOfficeOpenXMLElement
{
	/**
	 * -1 marks the key size as absent; saving omits it while the value is negative.
	 */
	int FKeySize = -1;
	/**
	 * The owning encryption-data object writes this element only when this name is non-empty, so
	 * an empty name drops the whole element.
	 */
	String FStartKeyGenerationName = SBXMLDefs.EmptyXMLString;
	public int getKeySize() { return FKeySize; }
	public String getStartKeyGenerationName() { return FStartKeyGenerationName; }

	public TElOpenOfficeXMLManifestStartKeyGeneration()
	{
		super();
	}
	
	public void clear() 
	{
		super.clear();

		FKeySize = -1;
		FStartKeyGenerationName = SBXMLDefs.EmptyXMLString;
	}
	
	public void Destroy() 
	{
        String[] tempObject = new String[1];
        ArrayHelper.initStrings(tempObject, 0);
        tempObject[0] = FStartKeyGenerationName;
        SBUtils.releaseString(tempObject);
        FStartKeyGenerationName = tempObject[0];

        super.Destroy();
	}
	
	public void loadFromXML(TElXMLDOMElement element) 
	{
        // Clearing before validation leaves defaults behind when the element is null or wrongly
        // named.
        clear();

        if(element == null)
            throw new EElOfficeXMLParseError(734211, "No XML element available");

        if(!(element instanceof TElXMLDOMElement) ||
        		!element.getLocalName().equals("start-key-generation") || !element.getNamespaceURI().equals("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0"))
        	throw new EElOfficeXMLParseError(734210, "Invalid XML element");

        FXMLElement = element;

        // Worked example: key-size="256" gives 256; a missing or non-numeric value gives -1.
        FKeySize = SBStrUtils.strToIntDef(SBOfficeXMLCore.getManifestAttribute(element, "key-size"), -1);
        FStartKeyGenerationName = SBOfficeXMLCore.getManifestAttribute(element, "start-key-generation-name");
    }
	
	public final void setKeySize(int value)
	{
		FKeySize = value;
		FModified = true;
	}
	
	public final void setStartKeyGenerationName(String value)
	{
		FStartKeyGenerationName = value;
		FModified = true;
	}
	
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
    {
		TElXMLDOMElement element = null;
           
        if(document == null)
            throw new EElOfficeXMLError(734212, "No XML document available");

        element = document.createElementNS("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0", "start-key-generation");
        FXMLElement = element;
  
        if (FKeySize >= 0)
            element.setAttributeNS("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0", "key-size", SBStrUtils.intToStr(FKeySize));

        // The name is written even when empty; skipping the element in that case is left to the
        // caller.
        element.setAttributeNS("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0", "start-key-generation-name", FStartKeyGenerationName);

        return element; 
    }
	
	 /**
	  * Empty hook called once at class initialization; it does nothing.
	  */
	 public static void fpc_init_typed_consts_helper()
	 {
	 }
	 	
	 static {
		 	fpc_init_typed_consts_helper();
	 }
}

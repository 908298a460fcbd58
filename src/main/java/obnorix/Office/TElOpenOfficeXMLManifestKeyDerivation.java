/*
 * Models the key-derivation element of a manifest's encryption data: iteration count, derivation
 * name, optional key size and salt. loadFromXML clears the object, checks the element and reads
 * the four attributes, with numeric fallbacks for missing or unparsable values. saveToXML writes
 * them back, leaving out the key size only while it is negative. Every setter raises the modified
 * flag that the owning encryption-data object reads.
 */
package obnorix.Office;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElOpenOfficeXMLManifestKeyDerivation extends TElOfficeOpenXMLElement
{
	/**
	 * Defaults to 0; unlike key size, it has no sentinel and is always written.
	 */
	int FIterationCount = 0;
	String FKeyDerivationName = SBXMLDefs.EmptyXMLString;
	/**
	 * -1 marks the key size as absent, and saveToXML skips the attribute while the value is
	 * negative.
	 */
	int FKeySize = -1;
	/**
	 * An empty array rather than null, so the salt can always be base64-encoded on save.
	 */
	byte[] FSalt = new byte[0];
	public int getIterationCount() { return FIterationCount; }
	public String getKeyDerivationName() { return FKeyDerivationName; }
	public int getKeySize() { return FKeySize; }
	public byte[] getSalt() { return FSalt; }
	
	public TElOpenOfficeXMLManifestKeyDerivation()
	{
		super();
	}
	
	public void clear() 
	{
		super.clear();

		FIterationCount = 0;
		FKeyDerivationName = SBXMLDefs.EmptyXMLString;
		FKeySize = -1;
		FSalt = new byte[0];
	}
	
	public void Destroy() 
	{
        // Only the salt and the name pass through the release helpers, each in a one-slot array
        // copied back afterwards; the int fields need no release.
        byte[][] tempObject = new byte[1][];
        ArrayHelper.initByteArrays(tempObject, 0);
        tempObject[0] = FSalt;
        SBUtils.releaseArray(tempObject);
        FSalt = tempObject[0];

        String[] tempObject0 = new String[1];
        ArrayHelper.initStrings(tempObject0, 0);
        tempObject0[0] = FKeyDerivationName;
        SBUtils.releaseString(tempObject0);
        FKeyDerivationName = tempObject0[0];
        super.Destroy();
	}
	
	public void loadFromXML(TElXMLDOMElement element) 
	{
        // Clearing first means a failed load leaves the defaults, not the old values.
        clear();

        if(element == null)
            throw new EElOfficeXMLParseError(734211, "No XML element available");

        if(!(element instanceof TElXMLDOMElement) ||
        		!element.getLocalName().equals("key-derivation") || !element.getNamespaceURI().equals("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0"))
        	throw new EElOfficeXMLParseError(734210, "Invalid XML element");

        FXMLElement = element;

        // Worked example: iteration-count="1024" gives 1024, while a missing or non-numeric value
        // falls back to 0; key-size falls back to -1 the same way.
        FIterationCount = SBStrUtils.strToIntDef(SBOfficeXMLCore.getManifestAttribute(element, "iteration-count"), 0);
        FKeyDerivationName = SBOfficeXMLCore.getManifestAttribute(element, "key-derivation-name");
        FKeySize = SBStrUtils.strToIntDef(SBOfficeXMLCore.getManifestAttribute(element, "key-size"), -1);
        // The salt is kept as raw bytes decoded from the base64 attribute text.
        FSalt = SBXMLUtils.convertFromBase64String(SBOfficeXMLCore.getManifestAttribute(element, "salt"));
    }
	
	public final void setIterationCount(int value)
	{
		FIterationCount = value;
		FModified = true;
	}
	
	public final void setKeyDerivationName(String value) 
	{
        FKeyDerivationName = value;
        FModified = true;
    }
	
	public final void setKeySize(int value)
	{
		FKeySize = value;
		FModified = true;
	}
	
	public final void setSalt(byte[] value)
	{
		FSalt = SBBufferUtils.cloneArray(value);
		FModified = true;
	}
	
	/**
	 * The element has no children; everything is stored in attributes.
	 */
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
    {
		TElXMLDOMElement element = null;
           
        if(document == null)
            throw new EElOfficeXMLError(734212, "No XML document available");

        element = document.createElementNS("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0", "key-derivation");
        FXMLElement = element;
            
        // Iteration count, derivation name and salt are always written, so a cleared object saves
        // "0", an empty name and an empty salt.
        element.setAttributeNS("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0", "iteration-count", SBStrUtils.intToStr(FIterationCount));

        element.setAttributeNS("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0", "key-derivation-name", FKeyDerivationName);

        // A key size of 0 is written as "0"; -1 is omitted.
        if (FKeySize >= 0)
            element.setAttributeNS("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0", "key-size", SBStrUtils.intToStr(FKeySize));

        element.setAttributeNS("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0", "salt", SBXMLUtils.convertToBase64String(FSalt));
            
        return element; 
    }
	
	 /**
	  * Empty hook run from the static initializer; it does nothing.
	  */
	 public static void fpc_init_typed_consts_helper()
	 {
	 }
	 	
	 static {
		 	fpc_init_typed_consts_helper();
	 }
}

/*
 * Models the encryption-data element of an OpenDocument manifest entry: a checksum and its type
 * are held directly, and the algorithm, key derivation and start-key generation are delegated to
 * three child objects. loadFromXML clears everything, checks the element, reads the two
 * attributes, then hands each child element it finds to the matching child object. saveToXML goes
 * the other way, writing the attributes and appending the children through the formatter. The
 * modified state is shared across the tree: the object reports itself modified when it or any
 * child is, and resetting the flag to false also resets it on every child.
 */
package obnorix.Office;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElOpenOfficeXMLManifestEncryptionData extends TElOfficeOpenXMLElement
{
	TElOpenOfficeXMLManifestAlgorithm FAlgorithm = new TElOpenOfficeXMLManifestAlgorithm();
	TElOpenOfficeXMLManifestKeyDerivation FKeyDerivation = new TElOpenOfficeXMLManifestKeyDerivation();
	TElOpenOfficeXMLManifestStartKeyGeneration FStartKeyGeneration = new TElOpenOfficeXMLManifestStartKeyGeneration();
	/**
	 * Starts as an empty array, not null, so saveToXML can base64-encode it even when nothing was
	 * loaded or set.
	 */
	byte[] FChecksum = new byte[0];
	String FChecksumType = SBXMLDefs.EmptyXMLString;
	public TElOpenOfficeXMLManifestAlgorithm getAlgorithm() { return FAlgorithm; }
	public byte[] getChecksum() { return FChecksum; }
	public String getChecksumType() { return FChecksumType; }
	public boolean getIsModified() 
	{
		boolean isModified = super.getIsModified();
		if (!isModified)
        {
			// Child setters mark only their own flag, so the parent sees a change made through
			// getAlgorithm() and the other child getters only by asking each child here.
			if (FAlgorithm.getIsModified() || FKeyDerivation.getIsModified() || FStartKeyGeneration.getIsModified())
            {
				return true;
            }
			
			return false;
        }
		return isModified;		
	}
	public TElOpenOfficeXMLManifestKeyDerivation getKeyDerivation() { return FKeyDerivation; }
	public TElOpenOfficeXMLManifestStartKeyGeneration getStartKeyGeneration() { return FStartKeyGeneration; }

	public TElOpenOfficeXMLManifestEncryptionData()
	{
		super();
	}
	
	/**
	 * The children are cleared in place, not replaced, so references already handed out by the
	 * child getters keep pointing at the live objects.
	 */
	public void clear() 
	{
		super.clear();
		FAlgorithm.clear();
		FKeyDerivation.clear();
		FStartKeyGeneration.clear();
		FChecksum = new byte[0];
		FChecksumType = SBXMLDefs.EmptyXMLString;		
	}
	
	public void Destroy() 
	{
        // Each field goes through a one-slot array because the helpers work on the slot; whatever
        // they leave there is copied back into the field. The children are handled before the
        // scalar fields, and super.Destroy runs last.
        Object[] tempObject = new Object[] { FStartKeyGeneration };
        SBUtils.freeAndNil(tempObject);
        FStartKeyGeneration = (TElOpenOfficeXMLManifestStartKeyGeneration)(tempObject[0]);

        Object[] tempObject0 = new Object[] { FKeyDerivation };
        SBUtils.freeAndNil(tempObject0);
        FKeyDerivation = (TElOpenOfficeXMLManifestKeyDerivation)(tempObject0[0]);

        Object[] tempObject1 = new Object[] { FAlgorithm };
        SBUtils.freeAndNil(tempObject1);
        FAlgorithm = (TElOpenOfficeXMLManifestAlgorithm)(tempObject1[0]);

        byte[][] tempObject2 = new byte[1][];
        ArrayHelper.initByteArrays(tempObject2, 0);
        tempObject2[0] = FChecksum;
        SBUtils.releaseArray(tempObject2);
        FChecksum = tempObject2[0];

        String[] tempObject3 = new String[1];
        ArrayHelper.initStrings(tempObject3, 0);
        tempObject3[0] = FChecksumType;
        SBUtils.releaseString(tempObject3);
        FChecksumType = tempObject3[0];
        super.Destroy();
	}
	
	public void loadFromXML(TElXMLDOMElement element) 
	{
        // clear() runs before the null check, so even a call that throws leaves the previous state
        // wiped.
        clear();
        if (element == null)
        {
            throw new EElOfficeXMLParseError(734211, "No XML element available");
        }
        
        // The element must be named encryption-data in the OpenDocument manifest namespace; any
        // other name or namespace is rejected.
        if(!(element instanceof TElXMLDOMElement) ||
        		!element.getLocalName().equals("encryption-data") || !element.getNamespaceURI().equals("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0"))
        	throw new EElOfficeXMLParseError(734210, "Invalid XML element");

        FXMLElement = element;

        FChecksumType = SBOfficeXMLCore.getManifestAttribute(element, "checksum-type");
        FChecksum = SBXMLUtils.convertFromBase64String(SBOfficeXMLCore.getManifestAttribute(element, "checksum"));

        // A missing child element is not an error: that child keeps the defaults that clear() just
        // set.
        TElXMLDOMElement algorithmElement = SBXMLUtils.findChildElement(element, "algorithm", "urn:oasis:names:tc:opendocument:xmlns:manifest:1.0", "manifest");
        
        if(algorithmElement != null)
        	FAlgorithm.loadFromXML(algorithmElement);

        TElXMLDOMElement keyDerivationElement = SBXMLUtils.findChildElement(element, "key-derivation", "urn:oasis:names:tc:opendocument:xmlns:manifest:1.0", "manifest");
        
        if(keyDerivationElement != null)
            FKeyDerivation.loadFromXML(keyDerivationElement);

        TElXMLDOMElement startKeyGenerationElement = SBXMLUtils.findChildElement(element, "start-key-generation", "urn:oasis:names:tc:opendocument:xmlns:manifest:1.0","manifest");
        
        if (startKeyGenerationElement != null)
            FStartKeyGeneration.loadFromXML(startKeyGenerationElement);
    }
	
	public final void setChecksum(byte[] value) 
	{
        FChecksum = SBBufferUtils.cloneArray(value);
        FModified = true;
    }

	public final void setChecksumType(String value) 
	{
        FChecksumType = value;
        FModified = true;
    }
	
	/**
	 * Only false cascades to the children. True marks this object alone, which is enough because
	 * getIsModified ORs in the children.
	 */
	public void setIsModified(boolean value)
    {
    	super.setIsModified(value);
        if (!value)
        {
            FAlgorithm.setIsModified(false);
            FKeyDerivation.setIsModified(false);
            FStartKeyGeneration.setIsModified(false);
        }
    }
	
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
    {
        TElXMLDOMElement element = null;
           
        if(document == null)
            throw new EElOfficeXMLError(734212, "No XML document available");

        element = document.createElementNS("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0", "encryption-data");

        // The newly built element replaces any element kept from a previous load or save.
        FXMLElement = element;
        
        // Both checksum attributes are always written, even when empty; an empty checksum becomes
        // an empty base64 string.
        element.setAttributeNS("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0", "checksum-type", FChecksumType);
        element.setAttributeNS("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0","checksum",SBXMLUtils.convertToBase64String(FChecksum));
            
        // Algorithm and key derivation are always appended, whatever their contents.
        TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, element, FAlgorithm, document);	
        TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, element, FKeyDerivation, document );

        // Start-key generation is appended only when its name is non-null and non-empty; with a
        // name of "" the element is left out of the output entirely.
        if ((FStartKeyGeneration.getStartKeyGenerationName() != null) && 
        		(FStartKeyGeneration.getStartKeyGenerationName().length() > 0))
        	TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, element, FStartKeyGeneration, document );

        return element; 
    }
	
	/**
	 * Empty hook called once when the class is initialized; it sets nothing.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	static {
		fpc_init_typed_consts_helper();
	}
}

/*
 * Models one file-entry element of an OpenDocument manifest: a path, media type, optional view
 * mode, size and version, plus a nested encryption-data object. loadFromXML clears the entry,
 * validates the element, reads its attributes, and passes any encryption-data child on to the
 * nested object. saveToXML writes required attributes unconditionally and optional ones only when
 * they hold a value. The entry counts as encrypted only when the nested algorithm has a name, and
 * that same test decides whether encryption data is written at all. Modified state combines the
 * entry's own flag with the nested object's.
 */
package obnorix.Office;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElOpenOfficeXMLManifestFileEntry extends TElOfficeOpenXMLElement
{
	String FFullPath = SBXMLDefs.EmptyXMLString;
	String FMediaType = SBXMLDefs.EmptyXMLString;
	String FPreferredViewMode = SBXMLDefs.EmptyXMLString;
	String FVersion = SBXMLDefs.EmptyXMLString;
	/**
	 * -1 means no size. Loading falls back to it when the attribute does not yield an integer, and
	 * saving omits the attribute while the value is negative.
	 */
	int FSize = -1;
	TElOpenOfficeXMLManifestEncryptionData FEncryptionData = new TElOpenOfficeXMLManifestEncryptionData();
	public String getFullPath() { return FFullPath; }
	/**
	 * The answer rests on the algorithm name alone. With an empty name the result is false even if
	 * a checksum or salt is set, and saveToXML then drops all encryption data.
	 */
	public final boolean getIsEncrypted() 
	{
		String algorithmName = getEncryptionData().getAlgorithm().getAlgorithmName();
		return algorithmName != null && algorithmName.length() > 0;
	}
	public boolean getIsModified()
	{
		boolean isModified = super.getIsModified();
		if (!isModified)
        {
			// Changes made through getEncryptionData() touch only the nested flag, so it is
			// consulted whenever this entry's own flag is clear.
			return FEncryptionData.getIsModified();
        }

		return isModified;		
	}
	
	public String getMediaType() 
	{ return FMediaType; }
	public String getPreferredViewMode() 
	{ return FPreferredViewMode; }
	public int getSize() 
	{ return FSize; }
	public String getVersion() 
	{ return FVersion; }

    public TElOpenOfficeXMLManifestEncryptionData getEncryptionData() { return FEncryptionData; }

	public TElOpenOfficeXMLManifestFileEntry()
	{
		super();	
	}
	
	public void clear() 
	{
		// The nested encryption data is cleared in place, so a reference from getEncryptionData()
		// stays valid.
		super.clear();

        FEncryptionData.clear();

        FFullPath = SBXMLDefs.EmptyXMLString;
        FMediaType = SBXMLDefs.EmptyXMLString;
        FPreferredViewMode = SBXMLDefs.EmptyXMLString;
        FVersion = SBXMLDefs.EmptyXMLString;
        FSize = -1;
	}
	
	public void Destroy() 
	{
        // The nested object is released before the string fields; each value goes through a
        // one-slot array and is copied back from the slot afterwards.
        Object[] tempObject = new Object[] { FEncryptionData };
        SBUtils.freeAndNil(tempObject);
        FEncryptionData = (TElOpenOfficeXMLManifestEncryptionData)(tempObject[0]);

        String[] tempObject0 = new String[1];
        ArrayHelper.initStrings(tempObject0, 0);
        tempObject0[0] = FFullPath;
        SBUtils.releaseString(tempObject0);
        FFullPath = tempObject0[0];

        String[] tempObject1 = new String[1];
        ArrayHelper.initStrings(tempObject1, 0);
        tempObject1[0] = FMediaType;
        SBUtils.releaseString(tempObject1);
        FMediaType = tempObject1[0];

        String[] tempObject2 = new String[1];
        ArrayHelper.initStrings(tempObject2, 0);
        tempObject2[0] = FPreferredViewMode;
        SBUtils.releaseString(tempObject2);
        FPreferredViewMode = tempObject2[0];

        String[] tempObject3 = new String[1];
        ArrayHelper.initStrings(tempObject3, 0);
        tempObject3[0] = FVersion;
        SBUtils.releaseString(tempObject3);
        FVersion = tempObject3[0];
        super.Destroy();
	}
	
	public void loadFromXML(TElXMLDOMElement element) 
	{
        // State is wiped before validation, so a null or wrongly named element still leaves the
        // entry cleared when the exception is thrown.
        clear();

        if (element == null)
        {
            throw new EElOfficeXMLParseError(734211, "No XML element available");
        }
        
        if(!(element instanceof TElXMLDOMElement) ||
        		!element.getLocalName().equals("file-entry") || !element.getNamespaceURI().equals("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0"))
        	throw new EElOfficeXMLParseError(734210, "Invalid XML element");

        FXMLElement = element;

        FFullPath = SBOfficeXMLCore.getManifestAttribute(element, "full-path");
        FMediaType = SBOfficeXMLCore.getManifestAttribute(element, "media-type");
        FPreferredViewMode = SBOfficeXMLCore.getManifestAttribute(element, "preferred-view-mode");
        // Worked example: size="1024" gives 1024. A missing or non-numeric size gives -1, which
        // saveToXML then omits.
        FSize = SBStrUtils.strToIntDef(SBOfficeXMLCore.getManifestAttribute(element, "size"), -1);
        FVersion = SBOfficeXMLCore.getManifestAttribute(element, "version");

        // Without an encryption-data child the nested object stays cleared, so getIsEncrypted
        // returns false.
        TElXMLDOMElement encryptionDataElement = SBXMLUtils.findChildElement(element, "encryption-data", "urn:oasis:names:tc:opendocument:xmlns:manifest:1.0", "manifest");
  
        if(encryptionDataElement != null)
	        FEncryptionData.loadFromXML(encryptionDataElement);
	}
	
	public final void setFullPath(String value) 
	{
        FFullPath = value;
        FModified = true;
    }

	public final void setMediaType(String value) 
	{
        FMediaType = value;
        FModified = true;
    }

	public final void setPreferredViewMode(String value) 
	{
        FPreferredViewMode = value;
        FModified = true;
    }

	/**
	 * A negative value marks the size as absent for saving.
	 */
	public final void setSize(int value) 
	{
		FSize = value;
		FModified = true;
	}

	public final void setVersion(String value) 
	{
        FVersion = value;
        FModified = true;
    }
	
	public void setIsModified(boolean value) 
	{
		super.setIsModified(value);
        // Only a reset to false is pushed down; true marks just this entry.
        if (!value)
            FEncryptionData.setIsModified(false);
	}
	
	 public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter) 
	 {
		 TElXMLDOMElement  element = null;
           
        if(document == null)
            throw new EElOfficeXMLError(734212, "No XML document available");

        element = document.createElementNS("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0", "file-entry");
        FXMLElement = element;
            
        // full-path and media-type are written every time, even when empty.
        element.setAttributeNS("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0", "full-path", FFullPath);

        element.setAttributeNS("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0", "media-type", FMediaType);

        if ((FPreferredViewMode != null) && (FPreferredViewMode.length() > 0))
            element.setAttributeNS("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0", "preferred-view-mode", FPreferredViewMode);

        // Zero is a valid size and is written as "0"; only negative values are skipped.
        if (FSize >= 0)
            element.setAttributeNS("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0", "size", SBStrUtils.intToStr(FSize));

        if ((FVersion != null) && (FVersion.length() > 0))
            element.setAttributeNS("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0", "version", FVersion);

        // Encryption data is appended only for encrypted entries, so a non-empty checksum with no
        // algorithm name is not saved.
        if (getIsEncrypted())
            TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, element, FEncryptionData, document );
   
        return element; 
	 }
	
    /**
     * Empty hook run by the static initializer; it does nothing.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }
	
	static {
		fpc_init_typed_consts_helper();
	}
}

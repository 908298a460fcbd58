/*
 * Represents one file-entry element of an OpenDocument manifest: full path, media type, preferred
 * view mode, version and size. loadFromXML validates the element and reads each attribute through
 * SBASiCContainer.getManifestAttribute, and saveToXML writes them back, leaving out the optional
 * ones that are unset. Every setter marks the entry modified, which the owning manifest's
 * getIsModified picks up.
 */
package obnorix.ASiC;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElOpenDocumentXMLManifestFileEntry extends TElOpenDocumentXMLElement
{
	protected String FFullPath;
	protected String FMediaType;
	protected String FPreferredViewMode;
	protected String FVersion;
	protected int FSize;
	

	public void loadFromXML(TElXMLDOMElement anElement) { 
		clear();
		if (anElement == null) {
			throw new EElASiCError(737282, "No XML element available");
		}
		// The element must be named file-entry in the manifest namespace; anything else throws
		// EElASiCError before any field is read.
		if ((!(anElement instanceof TElXMLDOMElement)) ||
			!(anElement.getLocalName().equals("file-entry")) ||
			!(anElement.getNamespaceURI().equals("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0"))) {
			throw new EElASiCError(737281, "Invalid XML element");
		}
		FXMLElement = anElement;
		FFullPath = SBASiCContainer.getManifestAttribute(anElement, "full-path");
		FMediaType = SBASiCContainer.getManifestAttribute(anElement, "media-type");
		FPreferredViewMode = SBASiCContainer.getManifestAttribute(anElement, "preferred-view-mode");
		// strToIntDef returns -1 when the size text is not a number, so size="1024" gives 1024 and
		// size="abc" gives -1.
		FSize = SBStrUtils.strToIntDef(SBASiCContainer.getManifestAttribute(anElement, "size"), -1);
		FVersion = SBASiCContainer.getManifestAttribute(anElement, "version");
	}
    
    
	public TElOpenDocumentXMLManifestFileEntry()
    {
    	FFullPath = SBXMLDefs.EmptyXMLString;
    	FMediaType = SBXMLDefs.EmptyXMLString;
    	FPreferredViewMode = SBXMLDefs.EmptyXMLString;
    	FVersion = SBXMLDefs.EmptyXMLString;
    	// A size of -1 means unset, and saveToXML omits the size attribute for any negative value.
    	FSize = -1;
    }
	

	public void Destroy() {
		// Each string passes through releaseString in a one-element array, and the slot is copied
		// back into the field.
		String[] ss = new String[1];
		ArrayHelper.initStringArray(ss, 0);
		ss[0] = FFullPath;
		SBUtils.releaseString(ss);
		FFullPath = ss[0];
		String[] ss1 = new String[1];
		ArrayHelper.initStringArray(ss1, 0);
		ss1[0] = FMediaType;
		SBUtils.releaseString(ss1);
		FMediaType = ss1[0];
		String[] ss2 = new String[1];
		ArrayHelper.initStringArray(ss2, 0);
		ss2[0] = FPreferredViewMode;
		SBUtils.releaseString(ss2);
		FPreferredViewMode = ss2[0];
		String[] ss3 = new String[1];
		ArrayHelper.initStringArray(ss3, 0);
		ss3[0] = FVersion;
		SBUtils.releaseString(ss3);
		FVersion = ss3[0];
		super.Destroy();
	}
	

	/**
	 * Resets every field to the constructor defaults after the base clear has reset the modified
	 * flag.
	 */
	public void clear() {
		super.clear();
		FFullPath = SBXMLDefs.EmptyXMLString;
		FMediaType = SBXMLDefs.EmptyXMLString;
		FPreferredViewMode = SBXMLDefs.EmptyXMLString;
		FVersion = SBXMLDefs.EmptyXMLString;
		FSize = -1;
	}

	
	public String getFullPath() {
		return FFullPath;
	}
	
	
	public boolean getIsModified() {
		boolean Result = false;
		Result = super.getIsModified();
		return Result;
	}
	
	
	public String getMediaType() {
		return FMediaType;
	}

	
	public String getPreferredViewMode() {
		return FPreferredViewMode;
	}
	
	
	public int getSize() {
		return FSize;
	}

	
	public String getVersion() {
		return FVersion;
	}

	
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument aDocument, TElXMLCustomFormatter aFormatter) {
		TElXMLDOMElement result = null;
		if (aDocument == null) {
			throw new EElASiCError(737283, "No XML document available");
		}
		result = aDocument.createElementNS("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0", "file-entry");
		FXMLElement = result;
		// full-path and media-type are always written; preferred view mode and version are written
		// only when non-empty.
		result.setAttributeNS("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0", "full-path", FFullPath);
		result.setAttributeNS("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0", "media-type", FMediaType);
		if ((FPreferredViewMode != null) && (FPreferredViewMode.length() > 0)) {
			result.setAttributeNS("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0", "preferred-view-mode", FPreferredViewMode);
		}
		// A size of 0 is written as "0"; only negative sizes are left out.
		if (FSize >= 0) {
			result.setAttributeNS("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0", "size", SBStrUtils.intToStr(FSize));
		}
		if ((FVersion != null) && (FVersion.length() > 0)) {
			result.setAttributeNS("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0", "version", FVersion);
		}
		return result;
	}

	
	public final void setFullPath(String value) {
		FFullPath = value;
		// Every setter sets FModified, so the owning manifest reports itself modified.
		FModified = true;
	}
	
	
	public void setIsModified(boolean value) {
		super.setIsModified(value);
	}

	
	public final void setMediaType(String value) {
		FMediaType = value;
		FModified = true;
	}

	
	public final void setPreferredViewMode(String value) {
		FPreferredViewMode = value;
		FModified = true;
	}

	
	public final void setSize(int value) {
		FSize = value;
		FModified = true;
	}

	
	public final void setVersion(String value) {
		FVersion = value;
		FModified = true;
	}

	static 
	{
		fpc_init_typed_consts_helper();
	}


	public static void fpc_init_typed_consts_helper() {
	}
}

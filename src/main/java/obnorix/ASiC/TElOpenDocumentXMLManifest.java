/*
 * Models the OpenDocument manifest element as a version string and a list of file entries that the
 * manifest owns. loadFromXML checks the element's name and namespace, reads the version, and
 * builds one TElOpenDocumentXMLManifestFileEntry for each file-entry child. saveToXML writes a
 * manifest element into the given document, appending the entries through the formatter. The
 * modified state combines the manifest's own flag with each entry's flag, and clear, delete and
 * Destroy free the owned entries.
 */
package obnorix.ASiC;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElOpenDocumentXMLManifest extends TElOpenDocumentXMLElement 
{
	protected ArrayList FFileEntries;// TElOpenDocumentXMLManifestFileEntry*
	protected String FVersion;


	/**
	 Adds an entry.
	 @param aFullPath full path
	 @param aMediaType media type
	 @return the entry index
	 */
	public final int add(String aFullPath, String aMediaType) {
		int result = 0;
		TElOpenDocumentXMLManifestFileEntry e = null;
		
		e = new TElOpenDocumentXMLManifestFileEntry();
		e.setFullPath(aFullPath);
		e.setMediaType(aMediaType);
		// Delegates to add(entry), which marks the manifest modified.
		result = this.add(e);
		return result;
	}

	
	public void loadFromXML(TElXMLDOMElement anElement) {
		TElXMLDOMNode c = null;
		TElOpenDocumentXMLManifestFileEntry e = null;
		
		// Clearing first frees entries from an earlier load and resets the modified flag, so a
		// freshly loaded manifest starts unmodified.
		clear();
		if (anElement == null) {
			throw new EElASiCError(737282, "No XML element available");
		}
		if ((!(anElement instanceof TElXMLDOMElement)) ||
			!(anElement.getLocalName().equals("manifest")) ||
			!(anElement.getNamespaceURI().equals("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0"))) {
			throw new EElASiCError(737281, "Invalid XML element");
		}
		FXMLElement = anElement;
		FVersion = SBASiCContainer.getManifestAttribute(anElement, "version");
		c = anElement.getFirstChild();
		// Nodes that are not elements, such as text or comments, are skipped, and file-entry
		// elements become entries in document order.
		while (c != null) {
			// 1 is the element node type
			if ((c.getNodeType() == 1) &&
				(c.getLocalName().equals("file-entry")) &&
				(anElement.getNamespaceURI().equals("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0"))) {
				e = new TElOpenDocumentXMLManifestFileEntry();
				// If one entry fails to load, that entry is freed before the error propagates,
				// while entries added earlier stay in the list.
				try
				{
					e.loadFromXML((TElXMLDOMElement)c);
					FFileEntries.add_2(e);
				}
				catch (Throwable ee)
				{
					Object[] os = {e};
					SBUtils.freeAndNil(os);
					e = (TElOpenDocumentXMLManifestFileEntry)os[0];
					throw ee;
				}
			}
			c = c.getNextSibling();
		}
	}
	
	
	public final int add(TElOpenDocumentXMLManifestFileEntry anEntry) {
		int result = 0;
		result = -1;
		// A null entry yields -1, but the manifest is still marked modified.
		if (anEntry != null) {
			result = FFileEntries.add_2(anEntry);
		}
		FModified = true;
		return result;
	}


	public TElOpenDocumentXMLManifest()
	{
		FFileEntries = new ArrayList();
	}


	public void Destroy() {
		clear();
		Object[] os = {FFileEntries};
		SBUtils.freeAndNil(os);
		FFileEntries = (ArrayList)os[0];
		super.Destroy();
	}


	public void clear() {
		int i = 0;	
		super.clear();
		// Each slot is freed and set to null before the list is emptied.
		for (i = 0; i <= FFileEntries.getCount() - 1; i++) {
			((TElOpenDocumentXMLManifestFileEntry)FFileEntries.getItem(i)).Free();
			FFileEntries.setItem(i, null);
		}
		FFileEntries.clear();
	}
	
	
	public final void delete(int anIndex) {
		// An index outside 0..count-1 throws EElASiCError; for example, delete(3) with 3 entries
		// throws.
		if ((anIndex < 0) || (getCount() <= anIndex)) {
			throw new EElASiCError(737284, "Index out of bounds (%d)", anIndex);
		}
		((TElOpenDocumentXMLManifestFileEntry)FFileEntries.getItem(anIndex)).Free();
		FFileEntries.removeAt(anIndex);
		FModified = true;
	}
	
	
	public final int getCount() {
		return FFileEntries.getCount();
	}
	
	
	public final TElOpenDocumentXMLManifestFileEntry getFileEntry(int anIndex) {
		if ((anIndex < 0) || (getCount() <= anIndex)) {
			throw new EElASiCError(737284, "Index out of bounds (%d)", anIndex);
		}
		return (TElOpenDocumentXMLManifestFileEntry)FFileEntries.getItem(anIndex);
	}
	
	
	public final TElOpenDocumentXMLManifestFileEntry getFileEntryByFullPath(String aFullPath) {
		TElOpenDocumentXMLManifestFileEntry result = null;
		String s = "";
		int i = 0;
		
		result = null;
		// The wanted path and each stored path are converted from IRI to URI and resolved against
		// "/" in the same way before comparison. The first entry whose path compares equal (0) is
		// returned, or null if none does.
		s = SBASiCContainer.resolveRelativePartURI("/", SBXMLUtils.convertIRIToURI(aFullPath));
		for (i = 0; i <= FFileEntries.getCount() - 1; i++) {
			if (SBASiCContainer.comparePartURI(
				(SBASiCContainer.resolveRelativePartURI("/", SBXMLUtils.convertIRIToURI(((TElOpenDocumentXMLManifestFileEntry)FFileEntries.getItem(i)).getFullPath()))), s) == 0) {
				result = (TElOpenDocumentXMLManifestFileEntry)FFileEntries.getItem(i);
				break;
			}
		}
		String[] ss = new String[1];
		ArrayHelper.initStringArray(ss, 0);
		ss[0] = s;
		SBUtils.releaseString(ss);
		return result;
	}
	
	
	public boolean getIsModified() {
		boolean result = false;
		int i = 0;
		// Returns true at once when the manifest's own flag is set; otherwise it returns true as
		// soon as any entry reports a change.
		result = super.getIsModified();
		if (result) {
			return result;
		}
		for (i = 0; i <= FFileEntries.getCount() - 1; i++) {
			if (((TElOpenDocumentXMLManifestFileEntry)FFileEntries.getItem(i)).getIsModified()) {
				result = true;
				return result;
			}
		}
		return result;
	}
	
	
	public String getVersion() {
		return FVersion;
	}
	
	
	public final void insert(int anIndex, TElOpenDocumentXMLManifestFileEntry anEntry) {
		FFileEntries.insert(anIndex, anEntry);
	}


	public TElXMLDOMElement saveToXML(TElXMLDOMDocument aDocument, TElXMLCustomFormatter aFormatter) {
		TElXMLDOMElement result = null;
		int i = 0;
		
		result = null;
		if (aDocument == null) {
			throw new EElASiCError(737283, "No XML document available");
		}
		// The new element, in the manifest namespace with the manifest prefix, becomes this
		// object's XML element. The version attribute is written only when it is non-empty.
		result = aDocument.createElementNS("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0", "manifest");
		SBXMLUtils.addPrefixes(result, "manifest", "urn:oasis:names:tc:opendocument:xmlns:manifest:1.0");
		FXMLElement = result;
		if ((FVersion != null) && (FVersion.length() > 0)) {
			result.setAttributeNS("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0", "version", FVersion);
		}
		// Entries are appended in list order through the formatter.
		for (i = 0; i <= getCount() - 1; i++) {
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, aFormatter, result, getFileEntry(i), aDocument);
		}
		return result;
	}
	
	
	public void setIsModified(boolean value) {
		int i = 0;	
		super.setIsModified(value);
		// do nothing unless we're marking the element as unchanged
		if (value) {
			return;
		}
		for (i = 0; i <= FFileEntries.getCount() - 1; i++) {
			((TElOpenDocumentXMLManifestFileEntry)FFileEntries.getItem(i)).setIsModified(false);
		}
	}
	
	
	public void setVersion(String value) {
		FVersion = value;
	}


	static 
	{
		fpc_init_typed_consts_helper();
	}


	public static void fpc_init_typed_consts_helper() {
	}
}

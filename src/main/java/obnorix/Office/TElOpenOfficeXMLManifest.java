/*
 * Holds the file entries of an ODF manifest and converts them to and from a manifest element in
 * the OASIS manifest namespace. Entries are added, inserted, looked up and deleted through one
 * list. add and delete set the modified flag, and getIsModified also reports true when any entry
 * reports itself modified. loadFromXML clears the list and then builds one entry per file-entry
 * child. saveToXML writes a manifest root element and appends each entry through the formatter.
 * Entries removed by clear, delete or Destroy are freed, so an entry belongs to the manifest once
 * added.
 */
package obnorix.Office;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElOpenOfficeXMLManifest extends TElOfficeOpenXMLElement
{
	ArrayList FFileEntries = new ArrayList();
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Appends new file entry with provided parameters to the collection.
	 */
	public final int add(String fullPath, String mediaType)
	{
		int result = 0;
		TElOpenOfficeXMLManifestFileEntry entry = new TElOpenOfficeXMLManifestFileEntry();
		entry.setFullPath(fullPath);
		entry.setMediaType(mediaType);
		result = this.add(entry);
		return result;
	}
	public final int add(TElOpenOfficeXMLManifestFileEntry entry)
	{
		int result = 0;
		// A null entry is not stored and yields -1, yet the manifest is still marked modified.
		result = entry == null ? -1 : this.FFileEntries.add_2(entry);
		this.FModified = true;
		return result;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	@Override
	public void clear()
	{
		int i = 0;
		super.clear();
		// Each entry is freed and its slot nulled before the list itself is emptied.
		for (i = 0; i <= this.FFileEntries.getCount() - 1; i++)
		{
			((TElOpenOfficeXMLManifestFileEntry)(this.FFileEntries.getItem(i))).Free();
			this.FFileEntries.setItem(i,  null);
		}
		this.FFileEntries.clear();
	}
	public final void delete(int index)
	{
		// Valid indexes run from 0 to getCount() - 1; with three entries, index 3 throws.
		if ((index < 0) || (index >= this.getCount()))
			throw new EElOfficeXMLError(733187,
				"Index out of bounds (%d)", index);
		((TElOpenOfficeXMLManifestFileEntry)(this.FFileEntries.getItem(index))).Free();
		this.FFileEntries.removeAt(index);
		this.FModified = true;
	}
	
	/**
	 * Count of file entries in the manifest.
	 */
	public final int getCount()
	{
		return this.FFileEntries.getCount();
	}
	
	/**
	 * Returns the entry with the specified index.
	 */
	public final TElOpenOfficeXMLManifestFileEntry getFileEntry(int index)
	{
		if ((index < 0) || (index >= this.getCount()))
			throw new EElOfficeXMLError(733187,
				"Index out of bounds (%d)", index);
		
		return (TElOpenOfficeXMLManifestFileEntry)this.FFileEntries.getItem(index);
	}

	/**
	 * File entry for specified path. Returns null if no entry found.
	 */
	public final TElOpenOfficeXMLManifestFileEntry getFileEntryByFullPath(String fullPath)
	{
		TElOpenOfficeXMLManifestFileEntry result = null;
		int i = 0;
		// Both the searched path and each stored path are converted from IRI to URI form and
		// resolved against "/", so the same part written in relative or IRI form still matches;
		// the first match wins.
		fullPath = SBOfficeXMLCore.resolveRelativePartURI("/", SBOfficeXMLCore.convertPartIRIToURI(fullPath));
		result = null;
		for (i = 0; i <= this.FFileEntries.getCount() - 1; i++)
			if (SBOfficeXMLCore.comparePartURI(SBOfficeXMLCore.resolveRelativePartURI("/", SBOfficeXMLCore.convertPartIRIToURI(((TElOpenOfficeXMLManifestFileEntry)(this.FFileEntries.getItem(i))).getFullPath())), fullPath) == 0)
			{
				result = (TElOpenOfficeXMLManifestFileEntry)(this.FFileEntries.getItem(i));
				break;
			}
		// Only the local normalized copy of the path is released, not the stored entry paths.
		String[] tempStringArray00 = new String[1];
		ArrayHelper.initString(tempStringArray00, 0);
		tempStringArray00[0] = fullPath;
		SBUtils.releaseString(tempStringArray00);
		return result;
	}

	@Override
	public boolean getIsModified()
	{
		// The manifest's own flag is checked first; the entries are scanned only when it is false,
		// and the scan stops at the first modified entry.
		boolean result = super.getIsModified();
		int i = 0;
		if (!result)
			for (i = 0; i <= this.FFileEntries.getCount() - 1; i++)
				if (((TElOpenOfficeXMLManifestFileEntry)(this.FFileEntries.getItem(i))).getIsModified())
				{
					result = true;
					break;
				}
		return result;
	}
	public final void insert(int index, TElOpenOfficeXMLManifestFileEntry entry)
	{
		// Insert neither sets the modified flag nor checks for null, unlike add.
		this.FFileEntries.insert(index, entry);
	}
	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
	{
		TElXMLDOMElement result = null;
		if (document == null)
			throw new EElOfficeXMLError(734212,
				"No XML document available");
		result = document.createElementNS("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0", "manifest");
		SBXMLUtils.addPrefixes(result, "manifest", "urn:oasis:names:tc:opendocument:xmlns:manifest:1.0");
		this.FXMLElement = result;
		// Entries are written in list order, so the saved element follows insertion order.
		for (int i = 0; i <= this.getCount() - 1; i++)
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class,formatter, result, this.getFileEntry(i), document);
		return result;
	}

	@Override
	public void setIsModified(boolean value)
	{
		super.setIsModified(value);
		int i = 0;
		// Clearing the flag also clears it on every entry; setting it to true leaves the entries
		// untouched.
		if (!value)
			for (i = 0; i <= this.FFileEntries.getCount() - 1; i++)
				((TElOpenOfficeXMLManifestFileEntry)(this.FFileEntries.getItem(i))).setIsModified(false);
	}

	@Override
	public void loadFromXML(TElXMLDOMElement element)
	{
		// The clear runs before the checks, so a rejected element still leaves the manifest empty.
		this.clear();
		if (element == null)
			throw new EElOfficeXMLParseError(734211,
				"No XML element available");
		if ((!(element instanceof TElXMLDOMElement)) || (!element.getLocalName().equals("manifest")) || (!element.getNamespaceURI().equals("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0")))
			throw new EElOfficeXMLParseError(734210,
				"Invalid XML element");
		this.FXMLElement = element;
		TElXMLDOMNode fileEntryChild = element.getFirstChild();
		while (fileEntryChild != null)
		{
			// Text, comment and other non-element children are skipped, as are elements with any
			// other local name.
			if ((fileEntryChild.getNodeType() == 1) && (fileEntryChild.getLocalName().equals("file-entry")) && (element.getNamespaceURI().equals("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0")))
			{
				TElOpenOfficeXMLManifestFileEntry fileEntry = new TElOpenOfficeXMLManifestFileEntry();
				try
				{
					fileEntry.loadFromXML((TElXMLDOMElement)(fileEntryChild));
					this.FFileEntries.add(fileEntry);
				}
				catch (Throwable e)
				{
					// An entry that fails to load is freed and the error is rethrown; entries
					// loaded before it stay in the list.
					Object[] entryHolder = new Object[] { fileEntry };
					SBUtils.freeAndNil(entryHolder);
					fileEntry = (TElOpenOfficeXMLManifestFileEntry) entryHolder[0];
					throw e;
				}
			}
			fileEntryChild = fileEntryChild.getNextSibling();
		}
	}
	
	@Override
	public void Destroy()
	{
		// Entries are freed first, and then the list that held them.
		this.clear();
		Object[] entriesHolder = new Object[] { this.FFileEntries };
		SBUtils.freeAndNil(entriesHolder);
		this.FFileEntries = (ArrayList) entriesHolder[0];
		super.Destroy();
	}

}

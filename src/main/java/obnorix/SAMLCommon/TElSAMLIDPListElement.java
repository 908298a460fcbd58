/*
 * Keeps an ordered list of IDPEntry children plus the GetComplete text of an IDPList element.
 * loadFromXML clears existing state, reads GetComplete from a child located by
 * samlFindChildElement, and builds one TElSAMLIDPEntryElement for each samlp:IDPEntry node, each
 * parsed by its own loadFromXML. saveToXML reverses this, writing GetComplete first and then the
 * result of each entry's saveToXML. Callers can also manage entries directly through addIDPEntry,
 * getIDPEntry and removeIDPEntry, and cleanup passes the list to freeList.
 */
package obnorix.SAMLCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

/**
 * Represents the IDPList SAML element.
 */
public class TElSAMLIDPListElement extends TElSAMLElement
{
	/**
	 * A collection of zero or more IDPEntry elements.
	 */
	protected ArrayList FIDPs = new ArrayList();

	/**
	 * Contains the value of the GetComplete element.
	 */
	protected String FGetComplete;

	private void cleanup()
	{
		SBXMLSAMLCore.freeList(FIDPs);
		
		String[] tmp = { FGetComplete }; 
		SBUtils.releaseString(tmp); 
		FGetComplete = tmp[0]; 
	}

	public TElSAMLIDPListElement()
	{
		super();
		FGetComplete = SBStrUtils.EmptyString;        
	}

	@Override
	public void Destroy()
	{
		cleanup();
		// Destroy runs cleanup first, so the entries go through freeList before the list object is
		// passed to freeAndNil through a one-element array that lets it replace the field's
		// reference.
		Object[] tmp = { FIDPs };
		SBUtils.freeAndNil(tmp);
		FIDPs = (ArrayList)tmp[0];
		super.Destroy();
	}

	public final int addIDPEntry()
	{
        // The new entry starts with ProviderID, Name and Loc all set to EmptyString; the value
        // returned is whatever add_2 yields for it.
        return FIDPs.add_2(new TElSAMLIDPEntryElement());
	}

	@Override
	public void clear()
	{
        cleanup();
        super.clear();
	}

	public String getGetComplete() 
	{
		return FGetComplete;
	}

	public final TElSAMLIDPEntryElement getIDPEntry(int index)
	{
		// Out-of-range indexes return null rather than throwing; with three entries, index 3 or -1
		// gives null and index 2 gives the last entry.
		if (index < 0 || FIDPs.getCount() <= index)
            return null;
		
		return (TElSAMLIDPEntryElement)FIDPs.getItem(index);
	}

	public final int getIDPEntryCount()
	{
		return FIDPs.getCount();
	}

	@Override
	public void loadFromXML(TElXMLDOMElement element) 
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && element != null)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLProtocol",
				"TElSAMLIDPListElement", "LoadFromXML", "Element: " + element.getInnerXML());
		}
        
		if (element == null)
			throw new EElSAMLError(725003, "No XML element available.");

		if (ArrayHelper.compareStrings(element.getLocalName(), "IDPList") != 0)
			throw new EElSAMLError(725009, "Invalid XML element.");

		this.clear();
		FXMLElement = element;

		// parsing the elements
		TElXMLDOMElement el = SBXMLSAMLCore.samlFindChildElement(element, "GetComplete", "urn:oasis:names:tc:SAML:2.0:protocol");
		if (el != null)
			FGetComplete = el.getTextContent();
        
        // The namespace map binds the samlp prefix to the protocol URI, so the selection matches
        // IDPEntry elements only in that namespace.
        TElXMLNamespaceMap nsm = new TElXMLNamespaceMap();
        TElXMLNodeSet nodeSet = null;
        
        try
        {
            nsm.addNamespace("samlp", "urn:oasis:names:tc:SAML:2.0:protocol");
            nodeSet = element.selectNodes("samlp:IDPEntry", nsm);
            if (nodeSet != null)
            {
    			TElSAMLIDPEntryElement entry;
    			for (int i = 0; i <= nodeSet.getCount() - 1; i++)
    			{
    				entry = new TElSAMLIDPEntryElement();
    				// If an entry lacks ProviderID, its loadFromXML throws: entries parsed before
    				// it stay in FIDPs, the failing one is not added, and the finally block still
    				// frees the node set and the map.
    				entry.loadFromXML((TElXMLDOMElement)nodeSet.getNode(i));
    				FIDPs.add_2(entry);
    			}   
            }
        }
        finally
        {
            Object[] tmp = { nodeSet };
            SBUtils.freeAndNil(tmp);
            Object[] tmp1 = { nsm };
            SBUtils.freeAndNil(tmp1);
        }
	}

	public final void removeIDPEntry(int index)
	{
		// An index outside 0 to count-1 is ignored without error.
		if (index >= 0 && FIDPs.getCount() > index)
			FIDPs.removeAt(index);
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && document != null)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLProtocol",
				"TElSAMLIDPListElement", "SaveToXML", "Document: " + document.getInnerXML());
		}

		// creating the result element
		TElXMLDOMElement element = SBXMLSAMLCore.createElementNS(document, "urn:oasis:names:tc:SAML:2.0:protocol", "IDPList");

		// processing the attributes and elements
		if (ArrayHelper.compareStrings(FGetComplete, SBStrUtils.EmptyString) != 0)
		{
			TElXMLDOMElement el = SBXMLSAMLCore.createElementNS(document, "urn:oasis:names:tc:SAML:2.0:protocol", "GetComplete");
			el.setTextContent(FGetComplete);
			element.appendChild(el);
		}
        
		// Each entry serializes into the same document with the same formatter, and the entries
		// are appended in list order after any GetComplete element.
		for (int i = 0; i <= FIDPs.getCount() - 1; i++)
			element.appendChild((TElXMLDOMElement)(((TElSAMLIDPEntryElement)FIDPs.getItem(i)).saveToXML(document, formatter)));

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && element != null)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLProtocol",
				"TElSAMLIDPListElement", "SaveToXML", "Result: " + element.getInnerXML());
		}

		return element;
	}

	public void setGetComplete(String value) 
	{
		FGetComplete = value;
	}
}

/*
 * Models a SAML audience restriction condition: an ordered list of Audience entries. Loading
 * requires every child element to be an Audience in the assertion namespace and builds one entry
 * per child. Saving writes an AudienceRestriction element with each entry's output in list order.
 * Entries are owned by the list: cleanup frees each one and empties the list, on both clear and
 * Destroy.
 */
package obnorix.SAMLCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElSAMLAudienceRestrictionElement extends TElSAMLConditionAbstractType
{
	protected ArrayList FAudienceList = new ArrayList();

	static 
	{
		fpc_init_typed_consts_helper();
	}

	private final void cleanup() 
{
// Entries are freed one by one and then the list is emptied, since freeAndNil only resets the
// temporary slot.
for (int i = 0;i <= FAudienceList.getCount() - 1;i++)
{
Object tempObject0[] = {(TElSAMLAudienceElement) (FAudienceList.getItem(i))};
SBUtils.freeAndNil(tempObject0);
}
FAudienceList.clear();

	
}

	public static void fpc_init_typed_consts_helper() 
	{
	}

	@Override
	public void Destroy() 
	{	
		cleanup();
		Object tempObject0[] = {FAudienceList};
		SBUtils.freeAndNil(tempObject0);
		FAudienceList = (ArrayList) tempObject0[0];
		super.Destroy();

	}

	/**
	 * The new entry starts with no value; a caller fetches it with getAudience and sets its value
	 * before saving.
	 */
	public final int addAudience() 
	{
		int Result = 0;
		Result = FAudienceList.add_2(new TElSAMLAudienceElement());
		return Result;
		
	}

	@Override
	public void clear() 
	{	
		cleanup();
		super.clear();

	}

	public final TElSAMLAudienceElement getAudience(int index) 
	{
		TElSAMLAudienceElement Result = null;
		// Negative indexes, and indexes at or past the count, give null; with 1 entry, index 1
		// returns null.
		if (index < 0 || FAudienceList.getCount() <= index) 
		{
			Result = null;
		}
		else 
		{
			Result = (TElSAMLAudienceElement) (FAudienceList.getItem(index));
		}
		
		return Result;
		
	}

	public final int getAudienceCount() 
	{
		int Result = 0;
		Result = FAudienceList.getCount();
		return Result;
		
	}

	@Override
	public void loadFromXML(TElXMLDOMElement elem) 
	{
		if (elem == null) 
		{
			throw new EElSAMLError(725003, "No XML element available.");
		}
		if (ArrayHelper.compare(elem.getLocalName(), "AudienceRestriction") != 0) 
		{
			throw new EElSAMLError(725009, "Invalid XML element.");
		}
		// clear runs only after the element passes both checks, so a rejected element leaves
		// earlier entries untouched.
		clear();
		FXMLElement = elem;
		TElXMLDOMNode _tempNode1 = elem.getFirstChild();
		TElXMLDOMNode child = _tempNode1;
		while (child != null)
		{
			// Text and other non-element nodes, such as whitespace between entries, are skipped.
			if (child instanceof TElXMLDOMElement) 
			{
				// Unlike the attribute statement, an element from another namespace is rejected
				// here rather than skipped; entries already loaded stay in the list.
				if (ArrayHelper.compare(child.getLocalName(), "Audience") != 0 || ArrayHelper.compare(child.getNamespaceURI(), "urn:oasis:names:tc:SAML:2.0:assertion") != 0) 
				{
					throw new EElSAMLError(725009, "Invalid XML element.");
				}
				TElSAMLAudienceElement audience = new TElSAMLAudienceElement();
				audience.loadFromXML((TElXMLDOMElement) child);
				FAudienceList.add_2(audience);
			}
			_tempNode1 = child.getNextSibling();
			child = _tempNode1;
		}
	}

	public final void removeAudience(int index) 
	{
		// Invalid indexes are ignored without an error.
		if (index >= 0 && FAudienceList.getCount() > index) 
		{
			FAudienceList.removeAt(index);
		}

	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter) 
	{
		TElXMLDOMElement Result = null;
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0 && doc != null) 
		{
			String[] tempStr = new String[1];
			ArrayHelper.init(tempStr, 0);
			tempStr[0] = "";
			ArrayHelper.concat(tempStr, "Document: ", doc.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAudienceRestrictionElement", "SaveToXML", tempStr[0]);
		}
		// An empty list still yields an empty AudienceRestriction element.
		Result = SBXMLSAMLCore.createElementNS(doc, "urn:oasis:names:tc:SAML:2.0:assertion", "AudienceRestriction");
		for (int i = 0;i <= FAudienceList.getCount() - 1;i++)
		{
			Result.appendChild(((TElSAMLAudienceElement) (FAudienceList.getItem(i))).saveToXML(doc, formatter));
		}
		TElDumper dumper1 = SBDumper.Dumper;
		if (dumper1 != null && dumper1.getLevel().fpcOrdinal() != 0 && Result != null) 
		{
			String[] tempStr1 = new String[1];
			ArrayHelper.init(tempStr1, 0);
			tempStr1[0] = "";
			ArrayHelper.concat(tempStr1, "Result: ", Result.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAudienceRestrictionElement", "SaveToXML", tempStr1[0]);
		}
		return Result;
		
	}

	public TElSAMLAudienceRestrictionElement() 
	{
		super();
	}

}

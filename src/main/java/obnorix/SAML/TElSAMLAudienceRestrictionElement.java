/*
 * Holds the audiences of a SAML audience-restriction condition as TElSAMLAudienceElement objects
 * that this object owns. loadFromXML accepts either element name, clears the list and loads one
 * audience per element child. saveToXML always writes the SAML 2.0 form. Index-based members add,
 * read and remove entries, and cleanup frees every entry on clear and on Destroy.
 */
package obnorix.SAML;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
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

	
	public void loadFromXML(TElXMLDOMElement element)
	{
		if (element == null)
			throw new EElSAMLError((int)725003, "No XML element available.");
		// Either element name is accepted, and the namespace is not checked.
		if (!(element.getLocalName().equals("AudienceRestriction")) && !(element.getLocalName().equals("AudienceRestrictionCondition")))
			throw new EElSAMLError((int)725009, "Invalid XML element.");
		// Clearing first frees the entries from any earlier load, so the list holds only this
		// element's audiences.
		clear();
		FXMLElement = element;
		
		TElXMLDOMNode node;
		node = element.getFirstChild();
		while (node != null)
		{
			
			if (node instanceof TElXMLDOMElement)
			{
				// && binds tighter than ||, so this throws 725009 when the local name is not
				// Audience, or when the namespace is neither the SAML 2.0 nor the SAML 1.0
				// assertion namespace. A SAML 1.0 Audience passes, while any other child element
				// throws.
				if ((!(node.getLocalName().equals("Audience"))) || (!node.getNamespaceURI().equals("urn:oasis:names:tc:SAML:2.0:assertion")) && (!node.getNamespaceURI().equals("urn:oasis:names:tc:SAML:1.0:assertion")))
					throw new EElSAMLError((int)725009, "Invalid XML element.");
				TElSAMLAudienceElement elt = new TElSAMLAudienceElement();
				elt.loadFromXML((TElXMLDOMElement)node);
				FAudienceList.add(elt);
			}
			node = node.getNextSibling();
		}
	}

	private final void cleanup()
	{
		
		int l;
		l = FAudienceList.getCount() - 1;
		if (l >= 0)
		{
			int i;
			i = -1;
			do
			{
				i++;
				
				// Each audience is freed before the list is emptied, so entries must not be shared
				// with other owners.
				Object[] RefObjTElSAMLAudienceElement1 = new Object[] {(TElSAMLAudienceElement)FAudienceList.getItem(i)};
				SBUtils.freeAndNil(RefObjTElSAMLAudienceElement1);
				TElSAMLAudienceElement elt = (TElSAMLAudienceElement)RefObjTElSAMLAudienceElement1[0];
			}
			while (!(l <= i));
		}
		FAudienceList.clear();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
		}

	
	public void Destroy()
	{
		cleanup();
		Object[] RefObjFAudienceList = new Object[] {FAudienceList};
		SBUtils.freeAndNil(RefObjFAudienceList);
		FAudienceList = (ArrayList)RefObjFAudienceList[0];
		super.Destroy();
	}

	/**
	 * Adds an empty audience, whose value can then be set through getAudience and setValue.
	 */
	public final int addAudience()
	{
		return FAudienceList.add_2(new TElSAMLAudienceElement());
	}

	
	public void clear()
	{
		cleanup();
		super.clear();
	}

	public final TElSAMLAudienceElement getAudience(int index)
	{
		return ((index >= 0) && (FAudienceList.getCount() > index)) ? (TElSAMLAudienceElement)FAudienceList.getItem(index) : (TElSAMLAudienceElement)null;
	}

	public final int getAudienceCount()
	{
		return FAudienceList.getCount();
	}

	public final void removeAudience(int index)
	{
		if ((index >= 0) && (FAudienceList.getCount() > index))
			FAudienceList.removeAt(index);
	}

	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter customFormatter)
	{
		TElXMLDOMElement result = null;
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (document != null))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAudienceRestrictionElement", "SaveToXML", "Document: " + document.getInnerXML());
		// A condition loaded as AudienceRestrictionCondition is still written as
		// AudienceRestriction in the SAML 2.0 namespace.
		result = SBXMLSAMLCore.createElementNS(document, "urn:oasis:names:tc:SAML:2.0:assertion", "AudienceRestriction", FCustomPrefix);
		
		int l;
		l = FAudienceList.getCount() - 1;
		if (l >= 0)
		{
			int i;
			i = -1;
			do
			{
				// Each audience takes this element's FCustomPrefix before it is serialized, so all
				// children share the parent's prefix.
				i++;
				
				((TElSAMLAudienceElement)FAudienceList.getItem(i)).setCustomPrefix(FCustomPrefix);
				result.appendChild(((TElSAMLAudienceElement)FAudienceList.getItem(i)).saveToXML(document, customFormatter));
			}
			while (!(l <= i));
		}
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (result != null))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAudienceRestrictionElement", "SaveToXML", "Result: " + result.getInnerXML());
		return result;
	}
}

/*
 * Models a SAML Subject: an optional identifier object plus an ordered list of subject
 * confirmation objects, both owned by this element. loadFromXML clears the current state, picks
 * one identifier child by a fixed search order, parses every SubjectConfirmation child, and
 * rejects a Subject that yields neither. saveToXML writes them back identifier first, passing the
 * element's custom prefix to each child. cleanup is shared by clear and Destroy; it releases the
 * children but keeps the list object, which only Destroy releases.
 */
package obnorix.SAML;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public class TElSAMLSubjectElement extends TElSAMLElement
{
	protected TElSAMLID FID;
	protected boolean FSequence;
	protected ArrayList FSubjectConfirmations;
	/**
	 * Releases the identifier and every confirmation, then empties the list so no released item
	 * stays reachable through it.
	 */
	private final void cleanup()
	{
		{
			// The field goes through a one-element array so freeAndNil can change the slot;
			// reading it back carries that change to the field.
			final Object[] holder = {FID};
			SBUtils.freeAndNil(holder);
			FID = (TElSAMLID) holder[0];
		}
		for(int i = 0, last = FSubjectConfirmations.getCount() - 1;
				i <= last; i++)
		{
			final Object[] holder = {(TElSAMLSubjectConfirmationElement)FSubjectConfirmations.getItem(i)};
			SBUtils.freeAndNil(holder);
		}
		FSubjectConfirmations.clear();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public void Destroy()
	{
		// cleanup iterates the list, so the list itself is released only afterwards.
		cleanup();
		{
			final Object[] holder = {FSubjectConfirmations};
			SBUtils.freeAndNil(holder);
			FSubjectConfirmations = (ArrayList) holder[0];
		}
		super.Destroy();
	}
	
	public TElSAMLSubjectElement()
	{
		super();
		FSubjectConfirmations = new ArrayList();
	}
	
	public final int addSubjectConfirmation()
	{
		int result;
		TElSAMLSubjectConfirmationElement FItem;
		FItem = new TElSAMLSubjectConfirmationElement();
		result = FSubjectConfirmations.add_2(FItem);
		return result;
	}
	
	public void clear()
	{
		cleanup();
		super.clear();
	}
	
	public TElSAMLID getID()
	{
		return FID;
	}
	
	public boolean getSequence()
	{
		return FSequence;
	}
	
	/**
	 * Out-of-range indexes give null instead of failing; with two items, index 2 or -1 returns
	 * null.
	 */
	public final TElSAMLSubjectConfirmationElement getSubjectConfirmation(int AIndex)
	{
		TElSAMLSubjectConfirmationElement result;
		result = null;
		if (AIndex < 0 || FSubjectConfirmations.getCount() <= AIndex) return result;
		result = (TElSAMLSubjectConfirmationElement) FSubjectConfirmations.getItem(AIndex);
		return result;
	}
	
	public final int getSubjectConfirmationCount()
	{
		int result;
		result = FSubjectConfirmations.getCount();
		return result;
	}
	
	public final void removeSubjectConfirmation(int AIndex)
	{
		FSubjectConfirmations.removeAt(AIndex);
	}
	
	public void loadFromXML(TElXMLDOMElement AElement)
	{
		TElXMLNodeSet FnList = null;
		TElSAMLSubjectConfirmationElement FElement;
		int i;
		TElXMLNamespaceMap FNamespaces;
		TElXMLDOMElement FEl;
		// Tracing runs before the null check, so a null element is not logged and goes on to the
		// error below.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && AElement != null)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLSubjectElement", "LoadFromXML", "Element: " + AElement.getInnerXML());
		if (AElement == null) throw new EElSAMLError(725003, "No XML element available.");
		if (!AElement.getLocalName().equals("Subject")) throw new EElSAMLError(725009, "Invalid XML element.");
		// Clearing before parsing makes a reload replace earlier confirmations rather than add to
		// them.
		clear();
		FXMLElement = AElement;
		// Identifier search order is BaseID, then NameID, then the SAML 1.0 NameIdentifier, then
		// EncryptedID; the first match wins and later kinds are not checked. A SAML 1.0
		// NameIdentifier is parsed as a NameID element.
		FEl = SBXMLSAMLCore.samlFindChildElement(AElement, "BaseID", "urn:oasis:names:tc:SAML:2.0:assertion");
		if (FEl == null)
		{
			FEl = SBXMLSAMLCore.samlFindChildElement(AElement, "NameID", "urn:oasis:names:tc:SAML:2.0:assertion");
			if (FEl == null) FEl = SBXMLSAMLCore.samlFindChildElement(AElement, "NameIdentifier", "urn:oasis:names:tc:SAML:1.0:assertion");
			if (FEl == null)
			{
				FEl = SBXMLSAMLCore.samlFindChildElement(AElement, "EncryptedID", "urn:oasis:names:tc:SAML:2.0:assertion");
				if (FEl != null)
				{
					FID = new TElSAMLEncryptedIDElement();
					FID.loadFromXML(FEl);
				}
			}
			else
			{
				FID = new TElSAMLNameIDElement();
				FID.loadFromXML(FEl);
			}
		}
		else
		{
			FID = new TElSAMLBaseIDElement();
			FID.loadFromXML(FEl);
		}
		// FEl is non-null exactly when one of the four identifier kinds was found, so FSequence
		// records whether an identifier is present.
		FSequence = (FEl != null);
		FNamespaces = new TElXMLNamespaceMap();
		try
		{
			FNamespaces.addNamespace("saml", "urn:oasis:names:tc:SAML:2.0:assertion");
			FnList = AElement.selectNodes("saml:SubjectConfirmation", FNamespaces);
			// SubjectConfirmation children are looked up in the SAML 2.0 namespace first; only if
			// none match is the 1.0 namespace tried, so the two versions are never mixed.
			if (FnList == null || FnList.getCount() == 0)
			{
				FNamespaces.clear();
				FNamespaces.addNamespace("saml", "urn:oasis:names:tc:SAML:1.0:assertion");
				FnList = AElement.selectNodes("saml:SubjectConfirmation", FNamespaces);
			}
			if (FnList != null)
				for(i = 0;
						i <= FnList.getCount() - 1; i++)
				{
					FElement = new TElSAMLSubjectConfirmationElement();
					FElement.loadFromXML((TElXMLDOMElement)FnList.getNode(i));
					FSubjectConfirmations.add_2(FElement);
				}
		}
		finally
		{
			{
				final Object[] holder = {FnList};
				SBUtils.freeAndNil(holder);
				FnList = (obnorix.XML.TElXMLNodeSet) holder[0];
			}
			{
				final Object[] holder = {FNamespaces};
				SBUtils.freeAndNil(holder);
				FNamespaces = (obnorix.XML.TElXMLNamespaceMap) holder[0];
			}
		}
		// A Subject needs an identifier or at least one confirmation; for example an element
		// holding only an EncryptedID passes, while an empty one fails here with the state already
		// cleared.
		if (!FSequence && FSubjectConfirmations.getCount() == 0) throw new EElSAMLError(725009, "Invalid XML element.");
	}
	
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument ADocument, obnorix.XML.TElXMLCustomFormatter ACustomFormatter)
	{
		TElXMLDOMElement result;
		TElXMLDOMElement FEl;
		TElSAMLSubjectConfirmationElement FItem;
		int i;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && ADocument != null)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLSubjectElement", "SaveToXML", "Document: " + ADocument.getInnerXML());
		// The Subject element is always created in the SAML 2.0 namespace, whichever namespace it
		// was loaded from.
		result = SBXMLSAMLCore.createElementNS(ADocument, "urn:oasis:names:tc:SAML:2.0:assertion", "Subject", FCustomPrefix);
		if (FID != null)
		{
			FID.setCustomPrefix(FCustomPrefix);
			FEl = FID.saveToXML(ADocument, ACustomFormatter);
			result.appendChild(FEl);
		}
		for(i = 0;
				i <= getSubjectConfirmationCount() - 1; i++)
		{
			FItem = getSubjectConfirmation(i);
			FItem.setCustomPrefix(FCustomPrefix);
			FEl = FItem.saveToXML(ADocument, ACustomFormatter);
			result.appendChild(FEl);
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLSubjectElement", "SaveToXML", "Result: " + result.getInnerXML());
		return result;
	}
	
	public void setID(TElSAMLID value)
	{
		FID = value;
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
}

/*
 * Holds a SAML metadata AffiliationDescriptor: an owner ID, optional ID, validUntil and
 * cacheDuration values, an optional XML signature, extension elements, affiliate member strings
 * and key descriptors. loadFromXML first calls clear(), then reads the signature, attributes,
 * extensions, members and key descriptors from a DOM element, throwing EElSAMLError when a
 * required part is missing or too long. saveToXML builds the element back in the same order and
 * applies the security handler's protect step last, after all children exist. cleanup() is shared
 * by clear() and Destroy(), and Destroy() must run it before the list objects themselves are
 * freed.
 */
package obnorix.SAMLCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XMLSecurity.TElXMLSignature;

public class TElSAMLAffiliationDescriptorElement extends TElSAMLElement
{
	/**
	 * Required on load; setAffiliationOwnerID rejects values longer than 1024 characters.
	 */
	protected String FAffiliationOwnerID;
	protected String FID;
	/**
	 * emptyDateTime() marks "not set"; saveToXML compares against it to decide whether validUntil
	 * is written.
	 */
	protected java.util.Date FValidUntil;
	protected String FCacheDuration;
	protected TElXMLSignature FSignature;
	/**
	 * Set to true by loadFromXML only when a Signature child is found; on save it makes the
	 * handler sign the new element.
	 */
	protected boolean FSigned;
	protected ArrayList FExtensions;
	/**
	 * Both loadFromXML and saveToXML throw error 725009 when this list holds no entries.
	 */
	protected TElStringList FAffiliateMembers;
	protected ArrayList FKeyDescriptors;

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Resets every string field through releaseString, the date to empty and the signed flag to
	 * false, and frees the signature; the three list objects stay allocated so the element can be
	 * reloaded.
	 */
	private void cleanup()
	{
		String[] tmpobject1 = new String[1];
		ArrayHelper.initStrings(tmpobject1, 0);
		tmpobject1[0] = FAffiliationOwnerID;
		obnorix.Base.SBUtils.releaseString(tmpobject1);
		FAffiliationOwnerID = tmpobject1[0];
		String[] tmpobject2 = new String[1];
		ArrayHelper.initStrings(tmpobject2, 0);
		tmpobject2[0] = FID;
		obnorix.Base.SBUtils.releaseString(tmpobject2);
		FID = tmpobject2[0];
		FValidUntil = obnorix.Base.SBUtils.emptyDateTime();
		String[] tmpobject3 = new String[1];
		ArrayHelper.initStrings(tmpobject3, 0);
		tmpobject3[0] = FCacheDuration;
		obnorix.Base.SBUtils.releaseString(tmpobject3);
		FCacheDuration = tmpobject3[0];
		Object[] tmpobject4;
		tmpobject4 = new Object[] { FSignature };
		SBUtils.freeAndNil(tmpobject4);
		FSignature = (TElXMLSignature) tmpobject4[0];
		FSigned = false;
		SBXMLSAMLCore.freeList(FExtensions);
		SBXMLSAMLCore.freeList(FKeyDescriptors);
		FAffiliateMembers.clear();
	}

	/**
	 * Starts with empty strings, an empty date and no signature, and allocates the three lists
	 * that cleanup() and loadFromXML rely on being non-null.
	 */
	public TElSAMLAffiliationDescriptorElement()
	{
		FID = FAffiliationOwnerID = obnorix.Base.SBStrUtils.EmptyString;
		FValidUntil = obnorix.Base.SBUtils.emptyDateTime();
		FCacheDuration = obnorix.Base.SBStrUtils.EmptyString;
		FSignature = null;
		FExtensions = new ArrayList();
		FAffiliateMembers = new TElStringList();
		FKeyDescriptors = new ArrayList();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * cleanup() runs first so list contents are released while the lists still exist; only then
	 * are the lists freed.
	 */
	@Override
	public void Destroy()
	{
		Object[] tmpobject;
		cleanup();
		tmpobject = new Object[] { FExtensions };
		SBUtils.freeAndNil(tmpobject);
		FExtensions = (ArrayList) tmpobject[0];
		tmpobject = new Object[] { FAffiliateMembers };
		SBUtils.freeAndNil(tmpobject);
		FAffiliateMembers = (TElStringList) tmpobject[0];
		tmpobject = new Object[] { FKeyDescriptors };
		SBUtils.freeAndNil(tmpobject);
		FKeyDescriptors = (ArrayList) tmpobject[0];
		super.Destroy();
	}

	/**
	 * Drops this class's state before the base class clears its own.
	 */
	@Override
	public void clear()
	{
		cleanup();
		super.clear();
	}

	public TElStringList getAffiliateMembers()
	{
		return FAffiliateMembers;
	}

	public String getAffiliationOwnerID()
	{
		return FAffiliationOwnerID;
	}

	public String getCacheDuration()
	{
		return FCacheDuration;
	}

	public ArrayList getExtensions()
	{
		return FExtensions;
	}

	public String getID()
	{
		return FID;
	}

	public ArrayList getKeyDescriptors()
	{
		return FKeyDescriptors;
	}

	public TElXMLSignature getSignature()
	{
		return FSignature;
	}

	public boolean getSigned()
	{
		return FSigned;
	}

	public java.util.Date getValidUntil()
	{
		return FValidUntil;
	}

	@Override
	public void loadFromXML(TElXMLDOMElement XMLElement)
	{
		obnorix.Base.TElDumper tmpobject1;
		tmpobject1 = obnorix.Base.SBDumper.Dumper;
		// Tracing happens only when a dumper exists and its level ordinal is nonzero, so a
		// disabled dumper costs nothing.
		if (tmpobject1 != null && tmpobject1.getLevel().fpcOrdinal() != 0)
		{
			if (XMLElement != null)
			{
				obnorix.Base.TElDumper tmpobject2;
				tmpobject2 = obnorix.Base.SBDumper.Dumper;
				obnorix.Base.TSBDumperDetailLevel tmpdyn1 = obnorix.Base.TSBDumperDetailLevel.ddlTrace;
				String[] tmpdyn0 = new String[1];
				ArrayHelper.initStrings(tmpdyn0, 0);
				tmpdyn0[0] = "";
				ArrayHelper.concat(tmpdyn0, "Element: ", XMLElement.getInnerXML());
				tmpobject2.writeString(tmpdyn1, "SAMLCommon", "SBXMLSAMLMetadata",
						"TElSAMLAffiliationDescriptorElement", "LoadFromXML", tmpdyn0[0]);
			}
		}
		if (null == XMLElement)
		{
			throw new obnorix.SAMLCommon.EElSAMLError(725003,
					"No XML element available.");
		}
		// Only the local name is compared here; the element's namespace is not checked.
		if (0 != ArrayHelper.compare(XMLElement.getLocalName(), "AffiliationDescriptor"))
		{
			throw new obnorix.SAMLCommon.EElSAMLError(725009,
					"Invalid XML element.");
		}

		// Clearing first means a failed load leaves the object empty rather than mixed with
		// earlier data.
		clear();
		FXMLElement = XMLElement;

		// if signature is present in the element then load signature object and
		// verify if necessary
		obnorix.XML.TElXMLDOMElement tmp;
		// The signature is read before the attributes, so a signed element is unprotected by the
		// handler before any values are taken from it.
		tmp = SBXMLSAMLCore.samlFindChildElement(XMLElement, "Signature",
				"http://www.w3.org/2000/09/xmldsig#");
		if (null != tmp)
		{
			FSigned = true;
			FSignature = new TElXMLSignature();
			FSignature.loadFromXML(tmp);
			// Verification runs only for a TElSAMLSignatureHandler; with no handler the signature
			// is loaded but not checked, and a failed check throws.
			if (FHandler != null && FHandler instanceof TElSAMLSignatureHandler)
				if (!((TElSAMLSecurityHandler) FHandler).unprotect(XMLElement.getOwnerDocument(), XMLElement,
						new TElXMLDOMElement[1]))
					throw new EElSAMLError("Element signature is invalid");
		}

		TElXMLDOMNode attrib;
		// A missing affiliationOwnerID attribute rejects the whole element with 725009.
		attrib = XMLElement.getAttributes().getNamedItem("affiliationOwnerID");
		if (null == attrib)
		{
			throw new obnorix.SAMLCommon.EElSAMLError(725009,
					"Invalid XML element.");
		}
		FAffiliationOwnerID = ((obnorix.XML.TElXMLDOMAttr) attrib).getValue();

		attrib = XMLElement.getAttributes().getNamedItem("validUntil");
		if (null != attrib)
			FValidUntil = obnorix.XML.SBXMLUtils
					.xmlStringToDateTime(((obnorix.XML.TElXMLDOMAttr) attrib).getValue());

		attrib = XMLElement.getAttributes().getNamedItem("cacheDuration");
		if (null != attrib)
			FCacheDuration = ((obnorix.XML.TElXMLDOMAttr) attrib).getValue();

		attrib = XMLElement.getAttributes().getNamedItem("ID");
		if (null != attrib)
			FID = ((obnorix.XML.TElXMLDOMAttr) attrib).getValue();

		// load extensions, if any
		tmp = SBXMLSAMLCore.samlFindChildElement(XMLElement, "Extensions",
				"urn:oasis:names:tc:SAML:2.0:metadata");
		// With no Extensions child the extensions list stays empty.
		if (null != tmp)
		{
			obnorix.XML.TElXMLDOMNode child;
			child = tmp.getFirstChild();
			while (null != child)
			{
				// Text and comment nodes are skipped, and only child elements outside the metadata
				// namespace become generic TElSAMLElement extensions.
				if ((child instanceof obnorix.XML.TElXMLDOMElement)
						&& (0 != ArrayHelper.compare(child.getNamespaceURI(),
								"urn:oasis:names:tc:SAML:2.0:metadata")))
				{
					TElSAMLElement ext = new TElSAMLElement();
					ext.loadFromXML((TElXMLDOMElement) child);
					FExtensions.add_2(ext);
				}

				child = child.getNextSibling();
			}
		}

		// load members
		obnorix.XML.TElXMLNodeSet elements;
		// The md prefix lets selectNodes find AffiliateMember children in the metadata namespace.
		obnorix.XML.TElXMLNamespaceMap nsm = new obnorix.XML.TElXMLNamespaceMap();
		elements = null;
		try
		{
			nsm.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");
			int I;
			elements = XMLElement.selectNodes("md:AffiliateMember", nsm);
			if (null != elements)
			{
				for (I = 0; I < elements.getCount(); I++)
				{
					// A member whose text is 1025 characters long is rejected with 725009; null
					// text counts as length 0 and is accepted.
					if ((((TElXMLDOMElement) elements.getNode(I)).getTextContent() == null ? 0
							: ((TElXMLDOMElement) elements.getNode(I)).getTextContent().length()) > 1024)
					{
						throw new obnorix.SAMLCommon.EElSAMLError(725009,
								"Invalid XML element.");
					}
					FAffiliateMembers.add(((TElXMLDOMElement) elements.getNode(I)).getTextContent());
				}
			}
		}
		finally
		{
			// The node set and namespace map are freed even when a member is rejected.
			Object[] tmpobject7;
			tmpobject7 = new Object[] { elements };
			SBUtils.freeAndNil(tmpobject7);
			elements = (obnorix.XML.TElXMLNodeSet) tmpobject7[0];
			tmpobject7 = new Object[] { nsm };
			SBUtils.freeAndNil(tmpobject7);
			nsm = (obnorix.XML.TElXMLNamespaceMap) tmpobject7[0];
		}

		// An element whose AffiliateMember query matched nothing fails here, after the extensions
		// were already loaded.
		if (FAffiliateMembers.getCount() < 1)
		{
			throw new obnorix.SAMLCommon.EElSAMLError(725009,
					"Invalid XML element.");
		}

		// PROCESS MD:KEYDESCRIPTOR ELEMENTS
		nsm = new obnorix.XML.TElXMLNamespaceMap();
		// Each KeyDescriptor is loaded into its own TElSAMLKeyDescriptorElement and kept in
		// document order.
		try
		{
			{
				nsm.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");
				int I;
				elements = XMLElement.selectNodes("md:KeyDescriptor", nsm);
				if (null != elements)
				{
					for (I = 0; I < elements.getCount(); I++)
					{
						TElSAMLKeyDescriptorElement keyDescriptor = new TElSAMLKeyDescriptorElement();
						keyDescriptor.loadFromXML((TElXMLDOMElement) elements.getNode(I));
						FKeyDescriptors.add_2(keyDescriptor);
					}
				}
			}
		}
		finally
		{
			Object[] tmpobject9;
			tmpobject9 = new Object[] { elements };
			SBUtils.freeAndNil(tmpobject9);
			elements = (obnorix.XML.TElXMLNodeSet) tmpobject9[0];
			tmpobject9 = new Object[] { nsm };
			SBUtils.freeAndNil(tmpobject9);
			nsm = (obnorix.XML.TElXMLNamespaceMap) tmpobject9[0];
		}

	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument Doc, TElXMLCustomFormatter Formatter)
	{
		TElXMLDOMElement result;
		obnorix.Base.TElDumper tmpobject1;
		tmpobject1 = obnorix.Base.SBDumper.Dumper;
		if (tmpobject1 != null && tmpobject1.getLevel().fpcOrdinal() != 0)
		{
			if (Doc != null)
			{
				obnorix.Base.TElDumper tmpobject2;
				tmpobject2 = obnorix.Base.SBDumper.Dumper;
				obnorix.Base.TSBDumperDetailLevel tmpdyn1 = obnorix.Base.TSBDumperDetailLevel.ddlTrace;
				String[] tmpdyn0 = new String[1];
				ArrayHelper.initStrings(tmpdyn0, 0);
				tmpdyn0[0] = "";
				ArrayHelper.concat(tmpdyn0, "Document: ",
						Doc.getInnerXML());
				tmpobject2.writeString(tmpdyn1, "SAMLCommon", "SBXMLSAMLMetadata",
						"TElSAMLAffiliationDescriptorElement", "SaveToXML", tmpdyn0[0]);
			}
		}

		// The element is always created in the metadata namespace, whatever namespace it was
		// loaded from.
		result = SBXMLSAMLCore.createElementNS(Doc, "urn:oasis:names:tc:SAML:2.0:metadata",
				"AffiliationDescriptor");

		// validUntil wins: with validUntil set and cacheDuration "PT1H", only validUntil is
		// written; cacheDuration appears only when the date is empty.
		if (!obnorix.Base.SBUtils.dateTimeEquals(FValidUntil, obnorix.Base.SBUtils.emptyDateTime()))
		{
			result.setAttribute("validUntil",
					obnorix.XML.SBXMLUtils.dateTimeToXMLString(FValidUntil));
		}
		else if ((FCacheDuration == null ? 0 : FCacheDuration.length()) > 0)
		{
			result.setAttribute("cacheDuration", FCacheDuration);
		}

		// Empty or null IDs produce no ID attribute.
		if ((FID == null ? 0 : FID.length()) > 0)
		{
			result.setAttribute("ID", FID);
		}
		// Written even when empty, since nothing checks the owner ID on save.
		result.setAttribute("affiliationOwnerID", FAffiliationOwnerID);

		TElXMLDOMElement Extensions;
		// The Extensions wrapper is emitted only when at least one extension exists, placed before
		// the members.
		if (FExtensions.getCount() > 0)
		{
			int I;
			Extensions = SBXMLSAMLCore.createElementNS(Doc, "urn:oasis:names:tc:SAML:2.0:metadata",
					"Extensions");
			result.appendChild(Extensions);
			for (I = 0; I < FExtensions.getCount(); I++)
			{
				Extensions.appendChild(((TElSAMLElement) (FExtensions.getItem(I))).saveToXML(Doc));
			}
		}

		// The check runs after the attributes and extensions were already added to the new
		// element, so a member-less object throws with partial output built.
		if (FAffiliateMembers.getCount() < 1)
		{
			throw new obnorix.SAMLCommon.EElSAMLError(725009,
					"Invalid XML element.");
		}
		int K;
		for (K = 0; K < FAffiliateMembers.getCount(); K++)
		{
			TElXMLDOMElement Member;
			Member = SBXMLSAMLCore.createElementNS(Doc, "urn:oasis:names:tc:SAML:2.0:metadata",
					"AffiliateMember");
			Member.setTextContent(FAffiliateMembers.getString(K));
			result.appendChild(Member);
		}
		// Key descriptors follow all AffiliateMember elements, matching the order loadFromXML
		// reads them.
		for (K = 0; K < FKeyDescriptors.getCount(); K++)
		{
			result.appendChild(((TElSAMLElement) (FKeyDescriptors.getItem(K))).saveToXML(Doc));
		}

		// process signature if signed
		if ((FSigned) && (FHandler != null) && (FHandler instanceof TElSAMLSignatureHandler))
			((TElSAMLSecurityHandler) FHandler).protect(Doc, result);

		// This trace is taken after the handler's protect step, so it shows the final element.
		obnorix.Base.TElDumper tmpobject10;
		tmpobject10 = obnorix.Base.SBDumper.Dumper;
		if (tmpobject10 != null && tmpobject10.getLevel().fpcOrdinal() != 0)
		{
			obnorix.Base.TElDumper tmpobject11;
			tmpobject11 = obnorix.Base.SBDumper.Dumper;
			obnorix.Base.TSBDumperDetailLevel tmpdyn3 = obnorix.Base.TSBDumperDetailLevel.ddlTrace;
			String[] tmpdyn2 = new String[1];
			ArrayHelper.initStrings(tmpdyn2, 0);
			tmpdyn2[0] = "";
			ArrayHelper.concat(tmpdyn2, "Result: ",
					result.getInnerXML());
			tmpobject11.writeString(tmpdyn3, "SAMLCommon", "SBXMLSAMLMetadata",
					"TElSAMLAffiliationDescriptorElement", "SaveToXML", tmpdyn2[0]);
		}
		return result;
	}

	/**
	 * For example, a 1025-character value throws and leaves the current owner ID unchanged; null
	 * is accepted as length 0.
	 */
	public final void setAffiliationOwnerID(String Value)
	{
		if ((Value == null ? 0 : Value.length()) > 1024)
		{
			throw new obnorix.SAMLCommon.EElSAMLError(
					"md:entityIDType values are limited to 1024 characters length");
		}
		FAffiliationOwnerID = Value;
	}

	/**
	 * Unlike the owner ID setter, this and the following setters store values without any length
	 * or format check.
	 */
	public void setCacheDuration(String Value)
	{
		FCacheDuration = Value;
	}

	public void setID(String Value)
	{
		FID = Value;
	}

	public void setSigned(boolean Value)
	{
		FSigned = Value;
	}

	public void setValidUntil(java.util.Date Value)
	{
		FValidUntil = Value;
	}
}

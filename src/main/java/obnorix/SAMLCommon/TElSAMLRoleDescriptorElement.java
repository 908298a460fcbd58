/*
 * Holds a SAML 2.0 metadata role descriptor: its ID, validUntil, cacheDuration, errorURL and
 * protocol list, plus an optional signature and organization and lists of extensions, key
 * descriptors and contact persons. loadFromXML checks the element, calls clear, then fills this
 * state from the element's attributes and children. saveToXML builds a new element from the same
 * state and, when signed and given a signature handler, passes it to the handler's protect.
 * cleanup resets everything to the constructor defaults and is shared by clear and Destroy.
 * Destroy also frees the lists themselves, so the object cannot be reused after it.
 */
package obnorix.SAMLCommon;

import java.util.Date;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;
import obnorix.XMLSecurity.TElXMLSignature;

/**
 * Load and save both key on FElementName, so the local name checked on input matches the one
 * written on output.
 */
public class TElSAMLRoleDescriptorElement extends TElSAMLElement
{
	/**
	 * cleanup never touches it; only Destroy releases it, so the name survives clear and reloads.
	 */
	protected String FElementName;
	protected String FID;
	/**
	 * Set by loadFromXML when a Signature child is found; in saveToXML it is one of the conditions
	 * for calling the handler's protect.
	 */
	protected boolean FSigned;
	protected String FCacheDuration;
	/**
	 * Written to XML as one space-separated attribute but held here as one entry per protocol.
	 */
	protected TElStringList FProtocolSupportEnumeration;
	protected String FErrorURL;
	protected TElXMLSignature FSignature;
	protected TElSAMLOrganizationElement FOrganization;
	/**
	 * These three lists own their TElSAMLElement items: cleanup empties them with freeList, and
	 * Destroy frees the list objects.
	 */
	protected ArrayList FExtensions;
	protected ArrayList FKeyDescriptors;
	protected ArrayList FContactPersons;
	/**
	 * emptyDateTime marks "unset", and saveToXML writes validUntil only when the value differs
	 * from it.
	 */
	protected Date FValidUntil;
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	public TElSAMLRoleDescriptorElement()
	{
		FElementName = "RoleDescriptor";
		FID = SBStrUtils.EmptyString;
		FValidUntil = SBUtils.emptyDateTime();
		FCacheDuration = SBStrUtils.EmptyString;
		FProtocolSupportEnumeration = new TElStringList();
		// Seeding the SAML 2.0 protocol URN means a fresh element saves a
		// protocolSupportEnumeration that loadFromXML will accept.
		FProtocolSupportEnumeration.add("urn:oasis:names:tc:SAML:2.0:protocol");
		FErrorURL = SBStrUtils.EmptyString;
		FSignature = null;
		FOrganization = null;
		FExtensions = new ArrayList();
		FKeyDescriptors = new ArrayList();
		FContactPersons = new ArrayList();
	}
	
	/**
	 * Each string goes through releaseString inside a one-slot array, and the field takes back
	 * whatever the helper leaves in slot 0. The signature and organization objects are freed. The
	 * lists are emptied but kept for reuse.
	 */
	private final void cleanup()
	{
		String[] temp = new String[1];
		ArrayHelper.initStrings(temp, 0);
		temp[0] = FID;
		SBUtils.releaseString(temp);
		FID = temp[0];
		FValidUntil = SBUtils.emptyDateTime();
		ArrayHelper.initStrings(temp, 0);
		temp[0] = FCacheDuration;
		SBUtils.releaseString(temp);
		FCacheDuration = temp[0];
		FProtocolSupportEnumeration.clear();
		FProtocolSupportEnumeration.add("urn:oasis:names:tc:SAML:2.0:protocol");
		ArrayHelper.initStrings(temp, 0);
		temp[0] = FErrorURL;
		SBUtils.releaseString(temp);
		FErrorURL = temp[0];
		Object[] tobj;
		// freeAndNil works on a one-element array, so the field is read back from slot 0 after the
		// call.
		tobj = new Object[]{FSignature}; SBUtils.freeAndNil(tobj);
		FSignature = (TElXMLSignature) tobj[0];
		tobj = new Object[]{FOrganization}; SBUtils.freeAndNil(tobj);
		FOrganization = (TElSAMLOrganizationElement) tobj[0];
		FSigned = false;
		SBXMLSAMLCore.freeList(FExtensions);
		SBXMLSAMLCore.freeList(FKeyDescriptors);
		SBXMLSAMLCore.freeList(FContactPersons);
	}
	
	public static void fpc_init_typed_consts_helper() {
	}
	
	/**
	 * cleanup runs first so the list contents are freed before the lists that hold them. The
	 * element name is released last, just before the base class tears down.
	 */
	public void Destroy()
	{
		cleanup();
		Object[] tobj;
		tobj = new Object[]{FExtensions}; SBUtils.freeAndNil(tobj);
		FExtensions = (ArrayList) tobj[0];
		tobj = new Object[]{FProtocolSupportEnumeration}; SBUtils.freeAndNil(tobj);
		FProtocolSupportEnumeration = (TElStringList) tobj[0];
		tobj = new Object[]{FContactPersons}; SBUtils.freeAndNil(tobj);
		FContactPersons = (ArrayList) tobj[0];
		tobj = new Object[]{FKeyDescriptors}; SBUtils.freeAndNil(tobj);
		FKeyDescriptors = (ArrayList) tobj[0];
		String[] temp = new String[1];
		ArrayHelper.initStrings(temp, 0);
		temp[0] = FElementName;
		SBUtils.releaseString(temp);
		FElementName = temp[0];
		super.Destroy();
	}
	
	/**
	 * loadFromXML calls this before reading, so a reused object carries no values over from an
	 * earlier load.
	 */
	public void clear()
	{
		cleanup();
		super.clear();
	}
	
	public String getCacheDuration()
	{
		return FCacheDuration;
	}
	
	/**
	 * Returns the live list, so a caller's additions or removals show up in the next saveToXML.
	 */
	public ArrayList getContactPersons()
	{
		return FContactPersons;
	}
	
	public String getErrorURL()
	{
		return FErrorURL;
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
	
	public TElSAMLOrganizationElement getOrganization()
	{
		return FOrganization;
	}
	
	public TElStringList getProtocolSupportEnumeration()
	{
		return FProtocolSupportEnumeration;
	}
	
	public TElXMLSignature getSignature()
	{
		return FSignature;
	}
	
	public boolean getSigned()
	{
		return FSigned;
	}
	
	public Date getValidUntil()
	{
		return FValidUntil;
	}
	
	public void loadFromXML(TElXMLDOMElement element)
	{
		{
			ArrayHelper.initStrings(new String[0], 0);
			Object tvobj_;
			tvobj_ = SBDumper.Dumper;
			// The trace message, which holds the element's whole inner XML, is built only when a
			// dumper exists and its level ordinal is not zero.
			if ((tvobj_ != null) 
				&& ((TElDumper) tvobj_).getLevel().fpcOrdinal() != 0 
				&& element != null)
			{
				String[] temp = new String[1];
				ArrayHelper.initStrings(temp, 0);
				temp[0] = "";
				ArrayHelper.concat(temp, "Element: ", element.getInnerXML());
				((TElDumper) tvobj_).writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLRoleDescriptorElement", "LoadFromXML", temp[0]);
			}
		}
		if (element == null)
			throw new EElSAMLError(725003, "No XML element available.");
		// Only the local name is compared; the element's namespace is not checked here.
		if (ArrayHelper.compare(element.getLocalName(), FElementName) != 0)
			throw new EElSAMLError(725009, "Invalid XML element.");
		// clear runs only after both checks pass, so a rejected element leaves the previous state
		// untouched.
		clear();
		FXMLElement = element;
		TElXMLDOMElement tempElement;
		// The Signature child is looked up in the XML-DSig namespace. With a
		// TElSAMLSignatureHandler, a false result from unprotect raises an error. With any other
		// handler, or none, the signature is loaded but unprotect is not called.
		tempElement = SBXMLSAMLCore.samlFindChildElement(element, "Signature", "http://www.w3.org/2000/09/xmldsig#");
		if (tempElement != null)
		{
			FSigned = true;
			FSignature = new TElXMLSignature();
			FSignature.loadFromXML(tempElement);
			if (FHandler != null && FHandler instanceof TElSAMLSignatureHandler)
			{
				if (!FHandler.unprotect(element.getOwnerDocument(), element, new TElXMLDOMElement[1]))
					throw new EElSAMLError("Element signature is invalid");
			}
		}
		TElXMLDOMNode attribute;
		// Attributes are looked up by unqualified name. A missing attribute keeps the default that
		// cleanup set.
		attribute = element.getAttributes().getNamedItem("validUntil");
		if (attribute != null)
			FValidUntil = SBXMLUtils.xmlStringToDateTime(((TElXMLDOMAttr)attribute).getValue());
		attribute = element.getAttributes().getNamedItem("cacheDuration");
		if (attribute != null)
			FCacheDuration = ((TElXMLDOMAttr)attribute).getValue();
		attribute = element.getAttributes().getNamedItem("ID");
		if (attribute != null)
			FID = ((TElXMLDOMAttr)attribute).getValue();
		attribute = element.getAttributes().getNamedItem("errorURL");
		if (attribute != null)
			FErrorURL = ((TElXMLDOMAttr)attribute).getValue();
		attribute = element.getAttributes().getNamedItem("protocolSupportEnumeration");
		if (attribute != null)
		{
            // Splits on spaces. For example, "urn:oasis:names:tc:SAML:2.0:protocol urn:x" gives
            // two entries, and the first of them sets hasProtocol to 1.
            String[] components = SBStrUtils.stringSplit(((TElXMLDOMAttr)attribute).getValue(), ' ', true);
			FProtocolSupportEnumeration.clear();
			int hasProtocol = 0;
			int i = 0;
			// A null split result makes tmp_ equal to -1, so the loop is skipped and the check
			// below throws.
			int tmp_ = (components != null ? components.length : 0) - 1;
			if (i <= tmp_) {
				do {
					FProtocolSupportEnumeration.add(components[i]);
					if (SBStrUtils.stringEquals(components[i], "urn:oasis:names:tc:SAML:2.0:protocol"))
						hasProtocol = 1;
					++i;
				} while(!(i > tmp_));
			}
			// Both a missing attribute and a list without the SAML 2.0 URN raise 725009. By then
			// clear has already run and the signature and earlier attributes are set, so the
			// object is left partly loaded.
			if (hasProtocol == 0)
				throw new EElSAMLError(725009, "Invalid XML element.");
		}
		else
			throw new EElSAMLError(725009, "Invalid XML element.");
		tempElement = SBXMLSAMLCore.samlFindChildElement(element, "Extensions", "urn:oasis:names:tc:SAML:2.0:metadata");
		if (tempElement != null)
		{
			// Only element children outside the metadata namespace are kept. Each is wrapped in a
			// plain TElSAMLElement, and text or comment nodes are skipped.
			for (TElXMLDOMNode node = tempElement.getFirstChild(); node != null; node = node.getNextSibling())
				if (node instanceof TElXMLDOMElement)
					if (ArrayHelper.compare(node.getNamespaceURI(), "urn:oasis:names:tc:SAML:2.0:metadata") != 0)
					{
						TElSAMLElement item = new TElSAMLElement();
						item.loadFromXML((TElXMLDOMElement)node);
						FExtensions.add_2(item);
					}
		}
		tempElement = SBXMLSAMLCore.samlFindChildElement(element, "Organization", "urn:oasis:names:tc:SAML:2.0:metadata");
		if (tempElement != null)
		{
			FOrganization = new TElSAMLOrganizationElement();
			FOrganization.loadFromXML(tempElement);
		}
        // The md prefix is bound to the metadata namespace so selectNodes can match ContactPerson
        // children. The finally block frees the node set and map even when an item's loadFromXML
        // throws.
        TElXMLNamespaceMap nsMap = new TElXMLNamespaceMap();
        TElXMLNodeSet nodeSet = null;
		try
		{
			nsMap.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");
			nodeSet = element.selectNodes("md:ContactPerson", nsMap);
			if (nodeSet != null)
			{
				int i = 0;
				int tmp_ = nodeSet.getCount() - 1;
				if (i <= tmp_) {
					do {
						TElSAMLContactPersonElement item = new TElSAMLContactPersonElement();
						item.loadFromXML((TElXMLDOMElement)nodeSet.getNode(i));
						FContactPersons.add_2(item);
						++i;
					} while(!(i > tmp_));
				}
			}
		}
		finally
		{
			Object[] tobj;
			tobj = new Object[]{nodeSet}; SBUtils.freeAndNil(tobj);
			nodeSet = (TElXMLNodeSet) tobj[0];
			tobj = new Object[]{nsMap}; SBUtils.freeAndNil(tobj);
			nsMap = (TElXMLNamespaceMap) tobj[0];
		}
		// A fresh map is needed because the previous one was freed in the finally block above.
		// nodeSet is reassigned below before any use.
		nsMap = new TElXMLNamespaceMap();
		try
		{
			nsMap.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");
			nodeSet = element.selectNodes("md:KeyDescriptor", nsMap);
			if (nodeSet != null)
			{
				int i = 0;
				int tmp_ = nodeSet.getCount() - 1;
				if (i <= tmp_) {
					do {
						TElSAMLKeyDescriptorElement item = new TElSAMLKeyDescriptorElement();
						item.loadFromXML((TElXMLDOMElement)nodeSet.getNode(i));
						FKeyDescriptors.add_2(item);
						++i;
					} while(!(i > tmp_));
				}
			}
		}
		finally
		{
			Object[] tobj;
			tobj = new Object[]{nodeSet}; SBUtils.freeAndNil(tobj);
			nodeSet = (TElXMLNodeSet) tobj[0];
			tobj = new Object[]{nsMap}; SBUtils.freeAndNil(tobj);
			nsMap = (TElXMLNamespaceMap) tobj[0];
		}
	}
	
	/**
	 * Children are appended in a fixed order: Extensions, Organization, each ContactPerson, then
	 * each KeyDescriptor. protect is applied only after all of them are in place.
	 */
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter xmlFormatter)
	{
		String protocols = "";
		TElXMLDOMElement result;
		{
			Object tvobj_;
			tvobj_ = SBDumper.Dumper;
			if ((tvobj_ != null) 
				&& ((TElDumper) tvobj_).getLevel().fpcOrdinal() != 0 
				&& document != null)
			{
				String[] temp = new String[1];
				ArrayHelper.initStrings(temp, 0);
				temp[0] = "";
				ArrayHelper.concat(temp, "Document: ", document.getInnerXML());
				((TElDumper) tvobj_).writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLRoleDescriptorElement", "SaveToXML", temp[0]);
			}
		}
		result = SBXMLSAMLCore.createElementNS(document, "urn:oasis:names:tc:SAML:2.0:metadata", FElementName);
		// Joins the protocols with single spaces and no trailing separator. For example,
		// ["a","b","c"] builds "a ", then "a b ", then "a b c".
		int i = 0;
		int tmp_ = FProtocolSupportEnumeration.getCount() - 1;
		if (i <= tmp_) {
			do {
				{
					// the last protocol gets no trailing separator
					if ((FProtocolSupportEnumeration.getCount() - 1) <= i)
					{
						String[] temp = new String[1];
						ArrayHelper.initStrings(temp, 0);
						temp[0] = protocols;
						ArrayHelper.concat(temp, protocols, FProtocolSupportEnumeration.getString(i));
						protocols = temp[0];
					}
					else
					{
						String[] temp = new String[1];
						ArrayHelper.initStrings(temp, 0);
						temp[0] = protocols;
						String[] parts = new String[3];
						ArrayHelper.initStrings(parts, 0);
						parts[0] = protocols;
						parts[1] = FProtocolSupportEnumeration.getString(i);
						parts[2] = " ";
						ArrayHelper.concatAll(temp, parts);
						protocols = temp[0];
					}
				}
				++i;
			} while(!(i > tmp_));
		}
		// The local copy is released only after setAttribute has been given its value.
		result.setAttribute("protocolSupportEnumeration", protocols);
		{
			String[] protocols_local = new String[1];
			ArrayHelper.initStrings(protocols_local, 0);
			protocols_local[0] = protocols;
			SBUtils.releaseString(protocols_local);
		}
		// validUntil takes precedence: when both values are set, only validUntil is written and
		// cacheDuration is dropped.
		if (!SBUtils.dateTimeEquals(FValidUntil, SBUtils.emptyDateTime()))
			result.setAttribute("validUntil", SBXMLUtils.dateTimeToXMLString(FValidUntil));
		else if ((((FCacheDuration == null) ? 0 : FCacheDuration.length()) > 0))
			result.setAttribute("cacheDuration", FCacheDuration);
		if ((((FID == null) ? 0 : FID.length()) > 0))
			result.setAttribute("ID", FID);
		if ((((FErrorURL == null) ? 0 : FErrorURL.length()) > 0))
			result.setAttribute("errorURL", FErrorURL);
		// The Extensions wrapper is emitted only when at least one extension exists, so an empty
		// list produces no empty element.
		if (FExtensions.getCount() > 0)
		{
			TElXMLDOMNode extensions = SBXMLSAMLCore.createElementNS(document, "urn:oasis:names:tc:SAML:2.0:metadata", "Extensions");
			result.appendChild(extensions);
			i = 0;
			tmp_ = FExtensions.getCount() - 1;
			if (i <= tmp_) {
				do {
					extensions.appendChild(((TElSAMLElement)FExtensions.getItem(i)).saveToXML(document));
					++i;
				} while(!(i > tmp_));
			}
		}
		if (FOrganization != null)
			result.appendChild(FOrganization.saveToXML(document));
		{
			i = 0;
			tmp_ = FContactPersons.getCount() - 1;
			if (i <= tmp_) {
				do {
					result.appendChild(((TElSAMLElement)FContactPersons.getItem(i)).saveToXML(document));
					++i;
				} while(!(i > tmp_));
			}
		}
		{
			i = 0;
			tmp_ = FKeyDescriptors.getCount() - 1;
			if (i <= tmp_) {
				do {
					result.appendChild(((TElSAMLElement)FKeyDescriptors.getItem(i)).saveToXML(document));
					++i;
				} while(!(i > tmp_));
			}
		}
		// protect runs only when FSigned is true and the handler is a TElSAMLSignatureHandler.
		// Otherwise the element is returned unsigned, even if FSignature holds a loaded signature.
		if (FSigned && FHandler != null && FHandler instanceof TElSAMLSignatureHandler)
		{
			FHandler.protect(document, result);
		}
		{
			// This trace records the finished element. Unlike the entry trace, it does not check
			// the document for null.
			Object tvobj_;
			tvobj_ = SBDumper.Dumper;
			if ((tvobj_ != null) 
				&& ((TElDumper) tvobj_).getLevel().fpcOrdinal() != 0)
			{
				String[] temp = new String[1];
				ArrayHelper.initStrings(temp, 0);
				temp[0] = "";
				ArrayHelper.concat(temp, "Result: ", result.getInnerXML());
				((TElDumper) tvobj_).writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLRoleDescriptorElement", "SaveToXML", temp[0]);
			}
		}
		return result;
	}
	
	public void setCacheDuration(String cacheDuration)
	{
		FCacheDuration = cacheDuration;
	}
	
	public void setErrorURL(String errorURL)
	{
		FErrorURL = errorURL;
	}
	
	public void setID(String iD)
	{
		FID = iD;
	}
	
	/**
	 * Stores the reference as given. cleanup later passes it to freeAndNil, so the object handed
	 * in becomes owned by this element.
	 */
	public void setOrganization(TElSAMLOrganizationElement organization)
	{
		FOrganization = organization;
	}
	
	/**
	 * Affects only saveToXML's decision to call protect; loadFromXML sets it from the presence of
	 * a Signature child.
	 */
	public void setSigned(boolean signed)
	{
		FSigned = signed;
	}
	
	/**
	 * Passing emptyDateTime suppresses the validUntil attribute and lets cacheDuration be written
	 * instead.
	 */
	public void setValidUntil(Date validUntil)
	{
		FValidUntil = validUntil;
	}
}

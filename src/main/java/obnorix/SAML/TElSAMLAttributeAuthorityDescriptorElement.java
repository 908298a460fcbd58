/*
 * Models a SAML metadata AttributeAuthorityDescriptor: lists of attribute-service and
 * assertion-ID-request endpoints, name-ID format and attribute profile strings, and attribute
 * elements. loadFromXML first lets the parent read the role descriptor part, then fills each list
 * from the matching child elements. Each query runs in its own try/finally that frees the node set
 * and the namespace map. saveToXML appends the children to the parent's element in a fixed order:
 * attribute services, request services, name-ID formats, attribute profiles, attributes. Both
 * directions reject a descriptor with no attribute service, and cleanup, which empties the lists,
 * is shared by clear and Destroy.
 */
package obnorix.SAML;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public class TElSAMLAttributeAuthorityDescriptorElement extends TElSAMLRoleDescriptorElement 
{
	/**
	 * Holds TElSAMLAttributeServiceElement objects once loaded; loadFromXML and saveToXML both
	 * require at least one.
	 */
	protected ArrayList FAttributeServices;
	/**
	 * Holds TElSAMLAssertionIDRequestServiceElement objects; this list may be empty.
	 */
	protected ArrayList FAssertionIDRequestServices;
	/**
	 * Text content of each md:NameIDFormat child, kept in document order.
	 */
	protected TElStringList FNameIDFormats;
	protected TElStringList FAttributeProfiles;
	/**
	 * TElSAMLAttributeElement objects read from saml:Attribute children in the assertion
	 * namespace.
	 */
	protected ArrayList FAttributes;
	

	
	/**
	 * All five lists are created here, so the getters and cleanup can use them until Destroy frees
	 * them.
	 */
	public TElSAMLAttributeAuthorityDescriptorElement()
	{
		FElementName = "AttributeAuthorityDescriptor";
		FAttributeServices = new ArrayList();
		FAssertionIDRequestServices = new ArrayList();
		FNameIDFormats = new TElStringList();
		FAttributeProfiles = new TElStringList();
		FAttributes = new ArrayList();
	}

	/**
	 * Object lists are handed to SBXMLSAMLCore.freeList and string lists are cleared; the fields
	 * are not reassigned here, so clear keeps the same list objects.
	 */
	private void cleanup()
	{
		SBXMLSAMLCore.freeList(FAttributeServices);
		SBXMLSAMLCore.freeList(FAssertionIDRequestServices);

		FNameIDFormats.clear();
		FAttributeProfiles.clear();

		SBXMLSAMLCore.freeList(FAttributes);
	}

	
	@Override
	public void Destroy()
	{
		// The lists are emptied before the list objects themselves are freed and the fields are
		// set through one-slot holders.
		cleanup();

		Object[] ServicesHolder = {FAttributeServices};
		SBUtils.freeAndNil(ServicesHolder);
		FAttributeServices = (ArrayList)ServicesHolder[0];

		Object[] RequestServicesHolder = {FAssertionIDRequestServices};
		SBUtils.freeAndNil(RequestServicesHolder);
		FAssertionIDRequestServices = (ArrayList)RequestServicesHolder[0];

		Object[] NameIDFormatsHolder = {FNameIDFormats};
		SBUtils.freeAndNil(NameIDFormatsHolder);
		FNameIDFormats = (TElStringList)NameIDFormatsHolder[0];

		Object[] ProfilesHolder = {FAttributeProfiles};
		SBUtils.freeAndNil(ProfilesHolder);
		FAttributeProfiles = (TElStringList)ProfilesHolder[0];

		Object[] AttributesHolder = {FAttributes};
		SBUtils.freeAndNil(AttributesHolder);
		FAttributes = (ArrayList)AttributesHolder[0];

		super.Destroy();
	}

	@Override
	public void clear()
	{
		cleanup();
		super.clear();
	}

	public ArrayList getAssertionIDRequestServices()
	{
		return FAssertionIDRequestServices;
	}

	public TElStringList getAttributeProfiles()
	{
		return FAttributeProfiles;
	}

	public ArrayList getAttributeServices()
	{
		return FAttributeServices;
	}

	public ArrayList getAttributes()
	{
		return FAttributes;
	}

	public TElStringList getNameIDFormats()
	{
		return FNameIDFormats;
	}

	
	
	@Override
	public void loadFromXML(TElXMLDOMElement Element)
	{
		TElXMLNamespaceMap NamespaceManager;
		TElXMLNodeSet XMLAttributeSet = null;
		TElXMLNodeSet XMLRequestSet = null;
		TElXMLNodeSet XMLNameIDSet = null;
		TElXMLNodeSet XMLSAMLAttributeSet = null;
		int I;
		int LastIndex;
		TElSAMLEndpointType Endpoint = null;
		TElSAMLAttributeElement Attribute = null;

		// The parent reads the shared role descriptor content first; if it fails, loading stops
		// before any list here changes.
		super.loadFromXML(Element);

		NamespaceManager = new TElXMLNamespaceMap();
		try
		{
			NamespaceManager.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");
			// The relative path selects direct md:AttributeService children of this element, each
			// parsed into a new endpoint and appended in order.
			XMLAttributeSet = Element.selectNodes("md:AttributeService", NamespaceManager);

			if (XMLAttributeSet != null)
			{
				LastIndex = XMLAttributeSet.getCount() - 1;
				for (I = 0; I <= LastIndex; I++)
				{
					Endpoint = new TElSAMLAttributeServiceElement();
					Endpoint.loadFromXML((TElXMLDOMElement)XMLAttributeSet.getNode(I));
					FAttributeServices.add_2(Endpoint);
				}
			}

		}

		finally
		{
			// The finally block frees the node set and the map even if an endpoint fails to load,
			// so an exception leaves no query objects behind.
			Object[] SetHolder = {XMLAttributeSet};
			SBUtils.freeAndNil(SetHolder);
			XMLAttributeSet = (TElXMLNodeSet)SetHolder[0];

			Object[] MapHolder = {NamespaceManager};
			SBUtils.freeAndNil(MapHolder);
			NamespaceManager = (TElXMLNamespaceMap)MapHolder[0];
		}

		// This check runs after the whole section, so a descriptor with zero AttributeService
		// children fails only after the parent data is read; for example, one child gives a count
		// of 1 and passes.
		if (FAttributeServices.getCount() < 1)
			throw new EElSAMLError(725009, "Invalid XML element.");



		NamespaceManager = new TElXMLNamespaceMap();
		try
		{
			NamespaceManager.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");
			// Optional section: zero matches leave the list empty without error.
			XMLRequestSet = Element.selectNodes("md:AssertionIDRequestService", NamespaceManager);

			if (XMLRequestSet != null)
			{
				LastIndex = XMLRequestSet.getCount() - 1;
				for (I = 0; I <= LastIndex; I++)
				{
					Endpoint = new TElSAMLAssertionIDRequestServiceElement();
					Endpoint.loadFromXML((TElXMLDOMElement)XMLRequestSet.getNode(I));
					FAssertionIDRequestServices.add_2(Endpoint);
				}
			}

		}

		finally
		{
			Object[] SetHolder = {XMLRequestSet};
			SBUtils.freeAndNil(SetHolder);
			XMLRequestSet = (TElXMLNodeSet)SetHolder[0];

			Object[] MapHolder = {NamespaceManager};
			SBUtils.freeAndNil(MapHolder);
			NamespaceManager = (TElXMLNamespaceMap)MapHolder[0];
		}


		NamespaceManager = new TElXMLNamespaceMap();
		try
		{
			NamespaceManager.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");
			// Only the text content of each match is kept, not the element.
			XMLNameIDSet = Element.selectNodes("md:NameIDFormat", NamespaceManager);

			if (XMLNameIDSet != null)
			{
				LastIndex = XMLNameIDSet.getCount() - 1;
				for (I = 0; I <= LastIndex; I++)
					FNameIDFormats.add(((TElXMLDOMElement)XMLNameIDSet.getNode(I)).getTextContent());
			}

		}

		finally
		{
			Object[] SetHolder = {XMLNameIDSet};
			SBUtils.freeAndNil(SetHolder);
			XMLNameIDSet = (TElXMLNodeSet)SetHolder[0];

			Object[] MapHolder = {NamespaceManager};
			SBUtils.freeAndNil(MapHolder);
			NamespaceManager = (TElXMLNamespaceMap)MapHolder[0];
		}


		NamespaceManager = new TElXMLNamespaceMap();
		try
		{
			NamespaceManager.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");
			// XMLNameIDSet is reused for the profile query; the previous finally block set it back
			// to nil.
			XMLNameIDSet = Element.selectNodes("md:AttributeProfile", NamespaceManager);

			if (XMLNameIDSet != null)
			{
				LastIndex = XMLNameIDSet.getCount() - 1;
				for (I = 0; I <= LastIndex; I++)
					FAttributeProfiles.add(((TElXMLDOMElement)XMLNameIDSet.getNode(I)).getTextContent());
			}

		}

		finally
		{
			Object[] SetHolder = {XMLNameIDSet};
			SBUtils.freeAndNil(SetHolder);
			XMLNameIDSet = (TElXMLNodeSet)SetHolder[0];

			Object[] MapHolder = {NamespaceManager};
			SBUtils.freeAndNil(MapHolder);
			NamespaceManager = (TElXMLNamespaceMap)MapHolder[0];
		}


		NamespaceManager = new TElXMLNamespaceMap();
		try
		{
			// Attributes belong to the assertion namespace, so this section binds the saml prefix
			// instead of md.
			NamespaceManager.addNamespace("saml", "urn:oasis:names:tc:SAML:2.0:assertion");
			XMLSAMLAttributeSet = Element.selectNodes("saml:Attribute", NamespaceManager);

			if (XMLSAMLAttributeSet != null)
			{
				LastIndex = XMLSAMLAttributeSet.getCount() - 1;
				for (I = 0; I <= LastIndex; I++)
				{
					Attribute = new TElSAMLAttributeElement();
					Attribute.loadFromXML((TElXMLDOMElement)XMLSAMLAttributeSet.getNode(I));
					FAttributes.add_2(Attribute);
				}
			}

		}

		finally
		{
			Object[] SetHolder = {XMLSAMLAttributeSet};
			SBUtils.freeAndNil(SetHolder);
			XMLSAMLAttributeSet = (TElXMLNodeSet)SetHolder[0];

			Object[] MapHolder = {NamespaceManager};
			SBUtils.freeAndNil(MapHolder);
			NamespaceManager = (TElXMLNamespaceMap)MapHolder[0];
		}

	}

	
	
	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument Document, TElXMLCustomFormatter Formatter)
	{

		// The parent builds the descriptor element and its shared content; the children below are
		// appended after it.
		TElXMLDOMElement Ret = super.saveToXML(Document, Formatter);

		int I;
		int LastIndex;

		// Saving enforces the same at-least-one rule as loading before anything is appended,
		// though the parent element has already been built.
		if (FAttributeServices.getCount() < 1)
			throw new EElSAMLError(725009, "Invalid XML element.");

		LastIndex = FAttributeServices.getCount() - 1;
		for (I = 0; I <= LastIndex; I++)
			Ret.appendChild(((TElSAMLElement)FAttributeServices.getItem(I)).saveToXML(Document));

		
		LastIndex = FAssertionIDRequestServices.getCount() - 1;
		for (I = 0; I <= LastIndex; I++)
			Ret.appendChild(((TElSAMLElement)FAssertionIDRequestServices.getItem(I)).saveToXML(Document));


		LastIndex = FNameIDFormats.getCount() - 1;
		for (I = 0; I <= LastIndex; I++)
		{
			// String entries become new md:NameIDFormat elements carrying FCustomPrefix, one per
			// list item.
			TElXMLDOMElement NameIDElement = SBXMLSAMLCore.createElementNS(Document, "urn:oasis:names:tc:SAML:2.0:metadata", "NameIDFormat", FCustomPrefix);
			NameIDElement.setTextContent(FNameIDFormats.getString(I));
			Ret.appendChild(NameIDElement);
		}


		LastIndex = FAttributeProfiles.getCount() - 1;
		for (I = 0; I <= LastIndex; I++)
		{
			TElXMLDOMElement ProfileElement = SBXMLSAMLCore.createElementNS(Document, "urn:oasis:names:tc:SAML:2.0:metadata", "AttributeProfile", FCustomPrefix);
			ProfileElement.setTextContent(FAttributeProfiles.getString(I));
			Ret.appendChild(ProfileElement);
		}


		LastIndex = FAttributes.getCount() - 1;
		for (I = 0; I <= LastIndex; I++)
			Ret.appendChild(((TElSAMLElement)FAttributes.getItem(I)).saveToXML(Document));


		// This trace is tagged SBXMLSAMLMetadata and logs only the finished element.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && Ret != null)
		{
			TElDumper dumper = SBDumper.Dumper;
			String[] StrHolder = new String[1];
			ArrayHelper.initElement(StrHolder, 0);
			StrHolder[0] = "";
			ArrayHelper.concat("Result: ", Ret.getInnerXML(), StrHolder);
			dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", 
				"TElSAMLAttributeAuthorityDescriptorElement", "SaveToXML", StrHolder[0]);
		}

		return Ret;
	}

	static {
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper() {
	}

}

/*
 * Represents an authentication-authority role descriptor in SAML 2.0 metadata. On top of the
 * inherited role data it keeps three child lists: AuthnQueryService endpoints,
 * AssertionIDRequestService endpoints and NameIDFormat strings. loadFromXML lets the base class
 * read the shared part, then selects each kind of child in the metadata namespace and appends a
 * parsed object or its text to the matching list. saveToXML mirrors this and appends children in
 * the order query services, assertion-ID services, name-ID formats. Load and save both require at
 * least one AuthnQueryService; clear empties the lists through cleanup, and Destroy also frees the
 * list objects.
 */
package obnorix.SAML;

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

public class TElSAMLAuthnAuthorityDescriptorElement extends TElSAMLRoleDescriptorElement
{
	// Fields
	// list of TElSAMLAuthnQueryServiceElement
	protected ArrayList FAuthnQueryServices;
	// list of TElSAMLAssertionIDRequestServiceElement
	protected ArrayList FAssertionIDRequestServices;
	/**
	 * Plain strings, each the text content of one NameIDFormat child.
	 */
	protected TElStringList FNameIDFormats;

	// Methods
	private final void cleanup()
	{
		// The endpoint lists go through SBXMLSAMLCore.freeList, while the name formats are strings
		// and only need clear; the list objects stay allocated, so the element can still be used
		// after clear.
		SBXMLSAMLCore.freeList(FAuthnQueryServices);
		SBXMLSAMLCore.freeList(FAssertionIDRequestServices);
		FNameIDFormats.clear();
	}

    static 
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
	{
	}

	public TElSAMLAuthnAuthorityDescriptorElement()
	{
		super();
		FElementName = "AuthnAuthorityDescriptor";
		FAuthnQueryServices = new ArrayList();
		FAssertionIDRequestServices = new ArrayList();
		FNameIDFormats = new TElStringList();
	}

	@Override
	public void Destroy()
	{
	// Each field is passed through a one-element array so freeAndNil can replace the reference,
	// which is then copied back; cleanup runs first so the contained items are handled before
	// their lists are freed.
	Object[] temp = new Object[1];
		cleanup();
        temp[0] = FAuthnQueryServices;
	SBUtils.freeAndNil(temp);
	FAuthnQueryServices=(ArrayList)temp[0];
        temp[0] = FAssertionIDRequestServices;
	SBUtils.freeAndNil(temp);
	FAssertionIDRequestServices=(ArrayList)temp[0];
        temp[0] = FNameIDFormats;
	SBUtils.freeAndNil(temp);
	FNameIDFormats=(TElStringList)temp[0];
		super.Destroy();
	}

	@Override
	public void clear()
	{
		// The own lists are emptied before the base state is cleared.
		cleanup();
		super.clear();
	}

	// Properties
	public ArrayList getAssertionIDRequestServices()
	{
			return FAssertionIDRequestServices;
	}

	public ArrayList getAuthnQueryServices()
	{
			return FAuthnQueryServices;
	}

	public TElStringList getNameIDFormats()
	{
			return FNameIDFormats;
	}

	@Override
	public void loadFromXML(TElXMLDOMElement elem)
	{
		// The base class reads the shared role-descriptor content first; the children below are
		// only appended, so the lists keep any entries already in them.
		super.loadFromXML(elem);

		// read AuthnQueryService elements
		TElXMLNamespaceMap nsMap = new TElXMLNamespaceMap();
	Object[] temp = new Object[1];
		try
		{
			nsMap.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");
			TElXMLNodeSet nodes = elem.selectNodes("md:AuthnQueryService", 
				nsMap);
			try
			{
				// A null node set counts as no matches, and with a count of zero the loop body
				// never runs.
				if (nodes != null)
					for (int i = 0; i <= nodes.getCount() - 1; i++)
					{
						TElSAMLEndpointType endp;
						endp = new TElSAMLAuthnQueryServiceElement();
						// Each child is parsed by its own endpoint class before it is stored, so a
						// parse error here leaves the earlier endpoints in the list.
						endp.loadFromXML((TElXMLDOMElement)nodes.getNode(i));
						FAuthnQueryServices.add(endp);
					}
			}
			finally
			{
                // The node set and namespace map are freed in nested finally blocks, so both are
                // released even when an endpoint fails to parse.
                temp[0] = nodes;
				SBUtils.freeAndNil(temp);
                nodes=(TElXMLNodeSet)temp[0];
			}
		}
		finally
		{
            temp[0] = nsMap;
			SBUtils.freeAndNil(temp);
            nsMap=(TElXMLNamespaceMap)temp[0];
		}

		// Checked only after the node set is freed: an element with no AuthnQueryService child,
		// for example one holding only NameIDFormat entries, throws 725009, and the later lists
		// are never read.
		if (FAuthnQueryServices.getCount() < 1)
			throw new EElSAMLError(725009, "Invalid XML element.");

		// read AssertionIDRequestService elements
		nsMap = new TElXMLNamespaceMap();
		try
		{
			nsMap.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");
			TElXMLNodeSet nodes = elem.selectNodes("md:AssertionIDRequestService", 
				nsMap);
			try
			{
				// AssertionIDRequestService children are optional; zero matches leave the list as
				// it was.
				if (nodes != null)
					for (int i = 0; i <= nodes.getCount() - 1; i++)
					{
						TElSAMLEndpointType endp;
						endp = new TElSAMLAssertionIDRequestServiceElement();
						endp.loadFromXML((TElXMLDOMElement)nodes.getNode(i));
						FAssertionIDRequestServices.add(endp);
					}

			}
			finally
			{
                temp[0] = nodes;
				SBUtils.freeAndNil(temp);
                nodes=(TElXMLNodeSet)temp[0];
			}
		}
		finally
		{
            temp[0] = nsMap;
			SBUtils.freeAndNil(temp);
            nsMap=(TElXMLNamespaceMap)temp[0];
		}

		// read NameIDFormat elements
		nsMap = new TElXMLNamespaceMap();
		try
		{
			nsMap.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");
			TElXMLNodeSet nodes = elem.selectNodes("md:NameIDFormat", 
				nsMap);
			try
			{
				if (nodes != null)
					for (int i = 0; i <= nodes.getCount() - 1; i++)
					{
						TElXMLDOMElement nameIDElem 
							= (TElXMLDOMElement)nodes.getNode(i);
						// Only the text content is kept; attributes or nested markup of
						// NameIDFormat are not stored.
						FNameIDFormats.add(nameIDElem.getTextContent());
					}
			}
			finally
			{
                temp[0] = nodes;
				SBUtils.freeAndNil(temp);
                nodes=(TElXMLNodeSet)temp[0];
			}
		}
		finally
		{
            temp[0] = nsMap;
			SBUtils.freeAndNil(temp);
            nsMap=(TElXMLNamespaceMap)temp[0];
		}
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, 
		TElXMLCustomFormatter fmt)
	{
		TElXMLDOMElement elem;
		// The base class creates the element and writes the shared role content; the children
		// below are appended after it.
		elem = super.saveToXML(doc, fmt);

		// Same rule as on load: it runs after super.saveToXML, so an empty query-service list
		// throws 725009 once the base element is already built but before any child is appended.
		if (FAuthnQueryServices.getCount() < 1)
			throw new EElSAMLError(725009, "Invalid XML element.");

		int i;
		for (i = 0; i <= FAuthnQueryServices.getCount() - 1; i++)
		{
			TElXMLDOMElement subelem;
			// Endpoints are written with the one-argument saveToXML, so fmt is not passed down to
			// them.
			subelem = ((TElSAMLElement)FAuthnQueryServices.getItem(i)).saveToXML(
				doc);
			elem.appendChild(subelem);
		}
		for (i = 0; i <= FAssertionIDRequestServices.getCount() - 1; i++)
		{
			TElXMLDOMElement subelem;
			subelem = ((TElSAMLElement)FAssertionIDRequestServices.getItem(
				i)).saveToXML(doc);
			elem.appendChild(subelem);
		}
		for (i = 0; i <= FNameIDFormats.getCount() - 1; i++)
		{
			TElXMLDOMElement nameIDElem;
			// Each format string becomes its own NameIDFormat element in the metadata namespace
			// with FCustomPrefix; for example, two entries give two sibling elements in list
			// order.
			nameIDElem = SBXMLSAMLCore.createElementNS(doc, 
				"urn:oasis:names:tc:SAML:2.0:metadata", "NameIDFormat", FCustomPrefix);
			nameIDElem.setTextContent(FNameIDFormats.getString(i));
			elem.appendChild(nameIDElem);
		}
		// trace output when a dumper is active
		TElDumper dumper = SBDumper.Dumper;
		// No trace is written when no dumper is set or its level ordinal is 0, and
		// elem.getInnerXML is only built when a trace is written.
		if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0) && (elem != null))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", 
				"SAMLCommon", "SBXMLSAMLMetadata", 
				"TElSAMLAuthnAuthorityDescriptorElement", "SaveToXML", 
				"Result: " + elem.getInnerXML());
		return elem;
	}
}

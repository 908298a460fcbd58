/*
 * Models an SSO descriptor role in SAML metadata as three endpoint lists (artifact resolution,
 * single logout, manage name ID) and a list of name ID format strings, layered over the role
 * descriptor base. loadFromXML lets the base read the element first, then appends each matching
 * child, in document order, to its list. saveToXML lets the base build the element, then appends
 * the list entries as children in a fixed order. cleanup empties the lists for clear and Destroy,
 * and Destroy then frees the list objects themselves, so the descriptor cannot be used after
 * Destroy.
 */
package obnorix.SAML;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public class TElSAMLSSODescriptorType extends TElSAMLRoleDescriptorElement
{
	/**
	 * saveToXML casts every item here to TElSAMLArtifactResolutionServiceElement, so only that
	 * type may be added through the getter.
	 */
	protected ArrayList FArtifactResolutionServices = new ArrayList();
	protected ArrayList FSingleLogoutServices = new ArrayList();
	protected ArrayList FManageNameIDServices = new ArrayList();
	protected TElStringList FNameIDFormats = new TElStringList();
	/**
	 * When true, saveToXML numbers each artifact resolution endpoint that has no explicit index by
	 * its one-based position in the list.
	 */
	protected boolean FAutoAssignIndexes = true;

	/**
	 * Frees the list contents but keeps the list objects, so the descriptor can be filled again
	 * after clear.
	 */
	private final void cleanup()
	{
		SBXMLSAMLCore.freeList(FArtifactResolutionServices);
		SBXMLSAMLCore.freeList(FSingleLogoutServices);
		SBXMLSAMLCore.freeList(FManageNameIDServices);
		FNameIDFormats.clear();
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public void Destroy()
	{
		cleanup();
		// A one-element array serves as an in/out slot: freeAndNil releases the object in it, and
		// the slot's value is then written back into the field.
		Object[] os = new Object[1];
		os[0] = FArtifactResolutionServices;
		SBUtils.freeAndNil(os);
		FArtifactResolutionServices = (ArrayList)os[0];
		os[0] = FSingleLogoutServices;
		SBUtils.freeAndNil(os);
		FSingleLogoutServices = (ArrayList)os[0];
		os[0] = FManageNameIDServices;
		SBUtils.freeAndNil(os);
		FManageNameIDServices = (ArrayList)os[0];
		os[0] = FNameIDFormats;
		SBUtils.freeAndNil(os);
		FNameIDFormats = (TElStringList)os[0];
		// The base is destroyed only after this class's lists have been released.
		super.Destroy();
	}

	@Override
	public void clear()
	{
		// This class's lists are emptied before the base state is reset.
		cleanup();
		super.clear();
	}

	/**
	 * The getters return the live lists, not copies; whatever is changed through them is what
	 * saveToXML writes.
	 */
	public  ArrayList getArtifactResolutionServices()
	{
		return FArtifactResolutionServices;
	}

	public  boolean getAutoAssignIndexes()
	{
		return FAutoAssignIndexes;
	}

	public  ArrayList getManageNameIDService()
	{
		return FManageNameIDServices;
	}

	public  TElStringList getNameIDFormats()
	{
		return FNameIDFormats;
	}

	public  ArrayList getSingleLogoutServices()
	{
		return FSingleLogoutServices;
	}

	@Override
	public void loadFromXML(TElXMLDOMElement element)
	{
		super.loadFromXML(element);
		// The prefix is local to the query's namespace map, so it need not match the prefix used
		// in the document.
		String localPrefix = "md";
		String namespaceURI = "urn:oasis:names:tc:SAML:2.0:metadata";
		// Children are searched in the element's own namespace only when it is SAML 2.0 or 1.1
		// metadata; an empty or any other namespace falls back to 2.0. For example, an element in
		// the 1.1 metadata namespace has its children matched under 1.1.
		if ((element.getNamespaceURI() != null && element.getNamespaceURI().length() != 0) && (SBStrUtils.stringEquals(element.getNamespaceURI(), "urn:oasis:names:tc:SAML:2.0:metadata")||SBStrUtils.stringEquals(element.getNamespaceURI(), "urn:oasis:names:tc:SAML:1.1:metadata")))
			namespaceURI = element.getNamespaceURI();
		// Each child kind gets its own map and node set, freed in finally even if loading an
		// endpoint throws.
		TElXMLNamespaceMap NSMap = new TElXMLNamespaceMap();
		TElXMLNodeSet ChildNodes = null;
		try
		{
			NSMap.addNamespace(localPrefix, namespaceURI);
			ChildNodes = element.selectNodes(localPrefix+":ArtifactResolutionService", NSMap);
			if (ChildNodes != null)
			{
				// The bound is inclusive; with no matches the count is 0, stop is -1 and the loop
				// body never runs.
				for (int i = 0, stop_1 = ChildNodes.getCount() - 1; i <= stop_1; i++)
				{
					TElSAMLIndexedEndpointType endpoint = new TElSAMLArtifactResolutionServiceElement();
					endpoint.loadFromXML((TElXMLDOMElement)(ChildNodes.getNode(i)));
					FArtifactResolutionServices.add(endpoint);
				}
			}

		}
		finally
		{
			Object[] os = new Object[1];
			os[0] = ChildNodes;
			SBUtils.freeAndNil(os);
			ChildNodes = (TElXMLNodeSet)os[0];
			os[0] = NSMap;
			SBUtils.freeAndNil(os);
			NSMap = (TElXMLNamespaceMap)os[0];
		}

		// A new map is needed because the previous one was freed in the finally block.
		NSMap = new TElXMLNamespaceMap();
		try
		{
			NSMap.addNamespace(localPrefix, namespaceURI);
			ChildNodes = element.selectNodes(localPrefix+":SingleLogoutService", NSMap);
			if (ChildNodes != null)
			{
				for (int i = 0, stop_2 = ChildNodes.getCount() - 1; i <= stop_2; i++)
				{
					TElSAMLEndpointType endpoint;
					endpoint = new TElSAMLSingleLogoutServiceElement();
					endpoint.loadFromXML((TElXMLDOMElement)(ChildNodes.getNode(i)));
					FSingleLogoutServices.add(endpoint);
				}
			}

		}
		finally
		{
			Object[] os = new Object[1];
			os[0] = ChildNodes;
			SBUtils.freeAndNil(os);
			ChildNodes = (TElXMLNodeSet)os[0];
			os[0] = NSMap;
			SBUtils.freeAndNil(os);
			NSMap = (TElXMLNamespaceMap)os[0];
		}

		NSMap = new TElXMLNamespaceMap();
		try
		{
			NSMap.addNamespace(localPrefix, namespaceURI);
			ChildNodes = element.selectNodes(localPrefix+":ManageNameIDService", NSMap);
			if (ChildNodes != null)
			{
				for (int i = 0, stop_3 = ChildNodes.getCount() - 1; i <= stop_3; i++)
				{
					TElSAMLEndpointType endpoint = new TElSAMLManageNameIDServiceElement();
					endpoint.loadFromXML((TElXMLDOMElement)(ChildNodes.getNode(i)));
					FManageNameIDServices.add(endpoint);
				}
			}

		}
		finally
		{
			Object[] os = new Object[1];
			os[0] = ChildNodes;
			SBUtils.freeAndNil(os);
			ChildNodes = (TElXMLNodeSet)os[0];
			os[0] = NSMap;
			SBUtils.freeAndNil(os);
			NSMap = (TElXMLNamespaceMap)os[0];
		}

		NSMap = new TElXMLNamespaceMap();
		try
		{
			NSMap.addNamespace(localPrefix, namespaceURI);
			ChildNodes = element.selectNodes(localPrefix+":NameIDFormat", NSMap);
			if (ChildNodes != null)
			{
				for (int i = 0, stop_4 = ChildNodes.getCount() - 1; i <= stop_4; i++)
				{
					// Only the text content of each NameIDFormat is kept, as a plain string.
					FNameIDFormats.add(((TElXMLDOMElement)(ChildNodes.getNode(i))).getTextContent());
				}
			}

		}
		finally
		{
			Object[] os = new Object[1];
			os[0] = ChildNodes;
			SBUtils.freeAndNil(os);
			ChildNodes = (TElXMLNodeSet)os[0];
			os[0] = NSMap;
			SBUtils.freeAndNil(os);
			NSMap = (TElXMLNamespaceMap)os[0];
		}


	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter customFormatter)
	{
		TElXMLDOMElement result;
		TElXMLDOMElement Nameid;
		result = super.saveToXML(document, customFormatter);

		// Children are written in the order artifact resolution, single logout, manage name ID,
		// name ID formats. With auto assignment on and three endpoints where only the second has
		// an explicit index, the first gets 1, the third gets 3 and the second keeps its own.
		for (int i = 0, stop_1 = FArtifactResolutionServices.getCount() - 1; i <= stop_1; i++)
		{
			// indexes assigned automatically are one-based
			if (FAutoAssignIndexes)
				if (!((TElSAMLArtifactResolutionServiceElement)(FArtifactResolutionServices.getItem(i))).getExplicitIndex())
					((TElSAMLIndexedEndpointType)(FArtifactResolutionServices.getItem(i))).set_Index(i + 1);
			// The one-argument saveToXML is used, so customFormatter is not passed down to the
			// endpoints.
			result.appendChild(((TElSAMLElement)(FArtifactResolutionServices.getItem(i))).saveToXML(document));
		}
		for (int i = 0, stop_2 = FSingleLogoutServices.getCount() - 1; i <= stop_2; i++)
		{
			result.appendChild(((TElSAMLElement)(FSingleLogoutServices.getItem(i))).saveToXML(document));
		}
		for (int i = 0, stop_3 = FManageNameIDServices.getCount() - 1; i <= stop_3; i++)
		{
			result.appendChild(((TElSAMLElement)(FManageNameIDServices.getItem(i))).saveToXML(document));
		}
		for (int i = 0, stop_4 = FNameIDFormats.getCount() - 1; i <= stop_4; i++)
		{
			// NameIDFormat is always created in the SAML 2.0 metadata namespace, even when the
			// descriptor was loaded from 1.1 metadata.
			Nameid = SBXMLSAMLCore.createElementNS(document, "urn:oasis:names:tc:SAML:2.0:metadata", "NameIDFormat", FCustomPrefix);
			Nameid.setTextContent(FNameIDFormats.getString(i));
			result.appendChild(Nameid);
		}

		// The result is traced only when a dumper exists and its level ordinal is not zero.
		TElDumper dumper = SBDumper.Dumper;

		if (dumper != null &&
			dumper.getLevel().fpcOrdinal() != 0 &&
			result != null)
		{
			dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLSSODescriptorType", "SaveToXML", "Result: " + result.getInnerXML());
		}

		return result;
	}

	/**
	 * The new value takes effect at the next saveToXML.
	 */
	public  void setAutoAssignIndexes(boolean value)
	{
		FAutoAssignIndexes = value;
	}
}

/*
 * Maps a SAML 2.0 metadata AttributeConsumingService element to and from the XML DOM. loadFromXML
 * checks the element, reads the required index and optional isDefault attributes, then builds one
 * child object for each md:ServiceName, md:ServiceDescription and md:RequestedAttribute. saveToXML
 * writes these back in that same order. The three lists belong to the instance: clear empties them
 * and Destroy frees them. FUseIsDefault records whether isDefault is written at all, separately
 * from its value.
 */
package obnorix.SAMLCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public class TElSAMLAttributeConsumingServiceElement extends TElSAMLElement 
{
	static 
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * The index attribute. The constructor seeds it with SBRandom.sbRndGenerate(65536), cleanup
	 * leaves it alone and loadFromXML overwrites it, so clear keeps the previous value.
	 */
	protected int FIndex;
	
	protected boolean FIsDefault;
	
	/**
	 * When false, saveToXML omits isDefault whatever FIsDefault holds; loadFromXML sets it true
	 * only when the attribute is present.
	 */
	protected boolean FUseIsDefault;
	
	/**
	 * Filled with TElSAMLServiceNameElement objects on load; both loadFromXML and saveToXML
	 * require at least one entry.
	 */
	protected ArrayList FServiceNames;
	
	protected ArrayList FServiceDescriptions;
	
	/**
	 * Filled with TElSAMLRequestedAttributeElement objects, each written through its own
	 * saveToXML.
	 */
	protected ArrayList FRequestedAttributes;

	/**
	 * Empties the three lists through SBXMLSAMLCore.freeList but keeps the list objects, so the
	 * instance can be loaded again; FIndex is not reset here.
	 */
	private void cleanup() 
	{
		FIsDefault = false;
		FUseIsDefault = false;
		SBXMLSAMLCore.freeList(FServiceNames);
		SBXMLSAMLCore.freeList(FServiceDescriptions);
		SBXMLSAMLCore.freeList(FRequestedAttributes);
	}
	
	public static void fpc_init_typed_consts_helper()
	{		
	}

	@Override
	public void Destroy()
	{
		// The lists are emptied before they are freed and set to null, and the base class is
		// destroyed last, after this class's own fields.
		cleanup();
		{
			// freeAndNil works on an array slot, so the field is reassigned from that slot
			// afterwards to pick up the changed reference.
			Object[]  stabr_object = new Object[] { FServiceNames };
			SBUtils.freeAndNil(stabr_object);
			FServiceNames = (ArrayList)stabr_object[0];
		}
		{
			Object[]  stabr_object = new Object[] { FServiceDescriptions };
			SBUtils.freeAndNil(stabr_object);
			FServiceDescriptions = (ArrayList)stabr_object[0];
		}
		{
			Object[]  stabr_object = new Object[] { FRequestedAttributes };
			SBUtils.freeAndNil(stabr_object);
			FRequestedAttributes = (ArrayList)stabr_object[0];
		}
		super.Destroy();
	}	

	@Override
	public void clear()
	{
		cleanup();
		super.clear();
	}

	public int getIndex()
	{
		return FIndex;
	}

	public boolean getIsDefault()
	{
		return FIsDefault;
	}

	public ArrayList getRequestedAttributes()
	{
		return FRequestedAttributes;
	}

	public ArrayList getServiceDescriptions()
	{
		return FServiceDescriptions;
	}

	public ArrayList getServiceNames()
	{
		return FServiceNames;
	}

	public boolean getUseIsDefault()
	{
		return FUseIsDefault;
	}

	@Override
	public void loadFromXML(TElXMLDOMElement element)
	{
		// Tracing runs only when a dumper is installed, its level is not the first ordinal and the
		// element is non-null, so getInnerXML is never called on null.
		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() !=0  && (element != null))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLAttributeConsumingServiceElement", "LoadFromXML", "Element: " + element.getInnerXML());
		if (element == null)
			throw new EElSAMLError(725003, "No XML element available.");
		if (ArrayHelper.compareStr(element.getLocalName(), "AttributeConsumingService") != 0)
			throw new EElSAMLError(725009, "Invalid XML element.");
		// State is cleared before the new element is stored, so values from an earlier load cannot
		// mix with this one.
		clear();
		FXMLElement = element;
		TElXMLDOMNode temp_node = element.getAttributes().getNamedItem("index");
		// A missing index raises the same 725009 error as a wrong element name.
		if (temp_node == null)
			throw new EElSAMLError(725009, "Invalid XML element.");
		// The attribute text is converted with SBStrUtils.strToInt; index="3" gives FIndex 3.
		FIndex = SBStrUtils.strToInt(((TElXMLDOMAttr)temp_node).getValue());
		temp_node = element.getAttributes().getNamedItem("isDefault");
		if (temp_node != null)
		{
			FIsDefault = SBXMLSAMLCore.xmlStrToBool(((TElXMLDOMAttr)temp_node).getValue());
			FUseIsDefault = true;
		}
		// Each child kind gets its own namespace map, with the md prefix bound to the metadata
		// namespace, because the finally block releases both the map and the node set.
		TElXMLNamespaceMap  namespaces = new TElXMLNamespaceMap();
		TElXMLNodeSet  nodes = null;
		try
		{
			namespaces.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");
			nodes = (TElXMLNodeSet)(element.selectNodes("md:ServiceName", namespaces));
			if (nodes != null)
				for (int i = 0, stop_3 = nodes.getCount() - 1; i <= stop_3; i++)
				{
					TElSAMLLocalizedNameType temp_node2 = new TElSAMLServiceNameElement();
					temp_node2.loadFromXML((TElXMLDOMElement)(nodes.getNode(i)));		
					FServiceNames.add_2(temp_node2);
				}
		}
		finally
		{
			{
				Object[]  stabr_object = new Object[] { nodes };
				SBUtils.freeAndNil(stabr_object);
				nodes = (TElXMLNodeSet)stabr_object[0];
			}
			{
				Object[]  stabr_object = new Object[] { namespaces };
				SBUtils.freeAndNil(stabr_object);
				namespaces = (TElXMLNamespaceMap)stabr_object[0];
			}
		}
		// The name count is checked after the node set is released; a service with no
		// md:ServiceName fails here.
		if (FServiceNames.getCount() < 1)
			throw new EElSAMLError(725009, "Invalid XML element.");
		// The map is built again because the previous finally block released it.
		namespaces = new TElXMLNamespaceMap();
		try
		{
			namespaces.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");
			nodes = (TElXMLNodeSet)(element.selectNodes("md:ServiceDescription", namespaces));
			if (nodes != null)
				for (int i2 = 0, stop_4 = nodes.getCount() - 1; i2 <= stop_4; i2++)
				{
					TElSAMLLocalizedNameType temp_node3 = new TElSAMLServiceDescriptionElement();
					temp_node3.loadFromXML((TElXMLDOMElement)(nodes.getNode(i2)));		
					FServiceDescriptions.add_2(temp_node3);
				}
		}
		finally
		{
			{
				Object[]  stabr_object = new Object[] { nodes };
				SBUtils.freeAndNil(stabr_object);
				nodes = (TElXMLNodeSet)stabr_object[0];
			}
			{
				Object[]  stabr_object = new Object[] { namespaces };
				SBUtils.freeAndNil(stabr_object);
				namespaces = (TElXMLNamespaceMap)stabr_object[0];
			}
		}
		namespaces = new TElXMLNamespaceMap();
		try
		{
			namespaces.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");
			nodes = (TElXMLNodeSet)(element.selectNodes("md:RequestedAttribute", namespaces));
			if (nodes != null)
				for (int i3 = 0, stop_5 = nodes.getCount() - 1; i3 <= stop_5; i3++)
				{
					TElSAMLRequestedAttributeElement temp_node4 = new TElSAMLRequestedAttributeElement();
					temp_node4.loadFromXML((TElXMLDOMElement)(nodes.getNode(i3)));		
					FRequestedAttributes.add_2(temp_node4);
				}
		}
		finally
		{
			{
				Object[]  stabr_object = new Object[] { nodes };
				SBUtils.freeAndNil(stabr_object);
				nodes = (TElXMLNodeSet)stabr_object[0];
			}
			{
				Object[]  stabr_object = new Object[] { namespaces };
				SBUtils.freeAndNil(stabr_object);
				namespaces = (TElXMLNamespaceMap)stabr_object[0];
			}
		}	
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
	{
		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() !=0  && (document != null))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLAttributeConsumingServiceElement", "SaveToXML", "Document: " + document.getInnerXML());
		// The element is created in the metadata namespace, and index is always written as decimal
		// text from intToStr.
		TElXMLDOMElement result = SBXMLSAMLCore.createElementNS(document, "urn:oasis:names:tc:SAML:2.0:metadata", "AttributeConsumingService");
		result.setAttribute("index", SBStrUtils.intToStr(FIndex));
		// An element loaded without isDefault has FUseIsDefault false. It is saved without
		// isDefault even after setIsDefault(true), unless setUseIsDefault(true) is also called.
		if (FUseIsDefault)
			result.setAttribute("isDefault", SBXMLSAMLCore.boolToXMLStr(FIsDefault));
		// This check runs after index and isDefault are set, so on failure the partly built
		// element is not returned.
		if (FServiceNames.getCount() < 1)
			throw new EElSAMLError(725009, "Invalid XML element.");
		// Children are appended names first, then descriptions, then requested attributes, which
		// matches the child order of the metadata schema. Each child is saved with the
		// one-argument saveToXML.
		for (int i = 0, stop_6 = FServiceNames.getCount() - 1; i <= stop_6; i++)
			result.appendChild(((TElSAMLElement)FServiceNames.getItem(i)).saveToXML(document));
		for (int i = 0, stop_7 = FServiceDescriptions.getCount() - 1; i <= stop_7; i++)
			result.appendChild(((TElSAMLElement)FServiceDescriptions.getItem(i)).saveToXML(document));
		for (int i = 0, stop_8 = FRequestedAttributes.getCount() - 1; i <= stop_8; i++)
			result.appendChild(((TElSAMLElement)FRequestedAttributes.getItem(i)).saveToXML(document));
		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() !=0 )
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLAttributeConsumingServiceElement", "SaveToXML", "Result: " + result.getInnerXML());
		return result;
	}

	public void setIndex(int Value)
	{
		FIndex = Value;
	}

	public void setIsDefault(boolean Value)
	{
		FIsDefault = Value;
	}

	public void setUseIsDefault(boolean Value)
	{
		FUseIsDefault = Value;
	}

	/**
	 * The lists are created once here and reused across clear and load cycles; only Destroy frees
	 * them.
	 */
	public TElSAMLAttributeConsumingServiceElement()
	{
		super();
		FIndex = SBRandom.sbRndGenerate(65536);
		FIsDefault = false;
		FUseIsDefault = false;
		FServiceNames = new ArrayList();
		FServiceDescriptions = new ArrayList();
		FRequestedAttributes = new ArrayList();
	}
}

/*
 * Maps a SAML 2.0 assertion Attribute element to and from the XML DOM. loadFromXML requires the
 * Name attribute, reads the optional NameFormat and FriendlyName, and keeps copies of the other
 * non-assertion attributes. It then loads each saml:AttributeValue child into a
 * TElSAMLAttributeValue, and saveToXML rebuilds the element from these fields. The value list and
 * the extra-attribute list belong to the instance: callers change them through the add, get and
 * remove methods, clear empties them and Destroy frees them.
 */
package obnorix.SAMLCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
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

public class TElSAMLAttributeElement extends TElSAMLAttributeType 
{
	static 
	{
		fpc_init_typed_consts_helper();
	}
	
	protected String FName;
	
	protected String FNameFormat;
	
	protected String FFriendlyName;
	
	/**
	 * Holds TElSAMLAttributeValue objects, filled by loadFromXML or addValue.
	 */
	protected ArrayList FValues;
	
	/**
	 * Holds attribute nodes, either deep clones made during load or nodes passed directly to
	 * addArbitraryAttribute.
	 */
	protected ArrayList FArbitraryAttributes;

	/**
	 * The lists are emptied but kept for reuse. The three strings are released through an array
	 * slot and reassigned from that slot.
	 */
	private void cleanup() 
	{
		SBXMLSAMLCore.freeList(FArbitraryAttributes);
		SBXMLSAMLCore.freeList(FValues);
		String[] stringbr_string = new String[] { FName };
		SBUtils.releaseString(stringbr_string);
		FName = stringbr_string[0];
		stringbr_string = new String[] { FNameFormat };
		SBUtils.releaseString(stringbr_string);
		FNameFormat = stringbr_string[0];
		stringbr_string = new String[] { FFriendlyName };
		SBUtils.releaseString(stringbr_string);
		FFriendlyName = stringbr_string[0];
	}
	
	public static void fpc_init_typed_consts_helper()
	{		
	}

	@Override
	public void Destroy()
	{
		// The contents are released before the lists themselves are freed and set to null; the
		// base class is destroyed last.
		cleanup();
		{
			Object[]  stabr_object = new Object[] { FValues };
			SBUtils.freeAndNil(stabr_object);
			FValues = (ArrayList)stabr_object[0];
		}
		{
			Object[]  stabr_object = new Object[] { FArbitraryAttributes };
			SBUtils.freeAndNil(stabr_object);
			FArbitraryAttributes = (ArrayList)stabr_object[0];
		}
		super.Destroy();
	}	

	/**
	 * The node is stored as given, with no check on its namespace or name; saveToXML filters it
	 * later.
	 */
	public final int addArbitraryAttribute(TElXMLDOMAttr Attribute)
	{
		int result;
		result = FArbitraryAttributes.add_2(Attribute);
		return result;
	}

	/**
	 * Appends a new TElSAMLAttributeValue that has not been loaded; the returned int is whatever
	 * FValues.add_2 reports.
	 */
	public final int addValue()
	{
		int result;
		result = FValues.add_2(new TElSAMLAttributeValue());
		return result;
	}

	@Override
	public void clear()
	{
		cleanup();
		super.clear();
	}

	public final TElXMLDOMAttr getArbitraryAttribute(int Index)
	{
		TElXMLDOMAttr result;
		// A negative index, or one at least the count, gives null instead of an exception; with
		// two stored attributes, index 2 returns null.
		if ((Index < 0) || (FArbitraryAttributes.getCount() <= Index))
			result = null;
		else
			result = (TElXMLDOMAttr)FArbitraryAttributes.getItem(Index);
		return result;
	}

	public final int getArbitraryAttributeCount()
	{
		int result;
		result = FArbitraryAttributes.getCount();
		return result;
	}

	public String getFriendlyName()
	{
		return FFriendlyName;
	}

	public String getName()
	{
		return FName;
	}

	public String getNameFormat()
	{
		return FNameFormat;
	}

	public final TElSAMLAttributeValue getValue(int Index)
	{
		TElSAMLAttributeValue result;
		// Same bounds rule as getArbitraryAttribute: null outside the range 0 to count minus one.
		if ((Index < 0) || (FValues.getCount() <= Index))
			result = null;
		else
			result = (TElSAMLAttributeValue)FValues.getItem(Index);
		return result;
	}

	public final int getValueCount()
	{
		int result;
		result = FValues.getCount();
		return result;
	}

	@Override
	public void loadFromXML(TElXMLDOMElement element)
	{
		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() !=0  && (element != null))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAttributeElement", "LoadFromXML", "Element: " + element.getInnerXML());
		if (element == null)
			throw new EElSAMLError(725003, "No XML element available.");
		if (ArrayHelper.compareStr(element.getLocalName(), "Attribute") != 0)
			throw new EElSAMLError(725009, "Invalid XML element.");
		// Clearing before storing the element stops values or extra attributes from an earlier
		// load from carrying over into this one.
		clear();
		FXMLElement = element;
		TElXMLDOMNode temp_node = element.getAttributes().getNamedItem("Name");
		// Name is the only required attribute, and this error has no numeric code, unlike the
		// element checks above.
		if (temp_node == null)
			throw new EElSAMLError("Missing required attribute");
		FName = ((TElXMLDOMAttr)temp_node).getValue();
		temp_node = element.getAttributes().getNamedItem("NameFormat");
		if (temp_node != null)
			FNameFormat = ((TElXMLDOMAttr)temp_node).getValue();
		temp_node = element.getAttributes().getNamedItem("FriendlyName");
		if (temp_node != null)
			FFriendlyName = ((TElXMLDOMAttr)temp_node).getValue();
		// attributes outside the SAML assertion namespace, other than Name, NameFormat and
		// FriendlyName, are kept as copies
		for (int i = 0, stop_1 = element.getAttributes().getCount() - 1; i <= stop_1; i++)
			if ((ArrayHelper.compareStr(element.getAttributes().getItem_2(i).getNamespaceURI(), "urn:oasis:names:tc:SAML:2.0:assertion") != 0)
				&& (ArrayHelper.compareStr(element.getAttributes().getItem_2(i).getNodeName(), "Name") != 0)
				&& (ArrayHelper.compareStr(element.getAttributes().getItem_2(i).getNodeName(), "NameFormat") != 0)
				&& (ArrayHelper.compareStr(element.getAttributes().getItem_2(i).getNodeName(), "FriendlyName") != 0))
				FArbitraryAttributes.add_2(element.getAttributes().getItem_2(i).cloneNode(true));
		TElXMLNamespaceMap  namespaces = new TElXMLNamespaceMap();
		TElXMLNodeSet  nodes = null;
		try
		{
			// Only AttributeValue elements in the assertion namespace are matched, through the
			// saml prefix bound here.
			namespaces.addNamespace("saml", "urn:oasis:names:tc:SAML:2.0:assertion");
			nodes = (TElXMLNodeSet)(element.selectNodes("saml:AttributeValue", namespaces));
			if (nodes != null)
				for (int i2 = 0, stop_2 = nodes.getCount() - 1; i2 <= stop_2; i2++)
				{
					TElSAMLAttributeValue temp_node2 = new TElSAMLAttributeValue();
					temp_node2.loadFromXML((TElXMLDOMElement)(nodes.getNode(i2)));		
					FValues.add_2(temp_node2);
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

	public final void removeArbitraryAttribute(int Index)
	{
		// Indexes out of range are ignored without an error.
		if ((Index >= 0) && (FArbitraryAttributes.getCount() > Index))
			FArbitraryAttributes.removeAt(Index);
	}

	public final void removeValue(int Index)
	{
		if ((Index >= 0) && (FValues.getCount() > Index))
			FValues.removeAt(Index);
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
	{
		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() !=0  && (document != null))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAttributeElement", "SaveToXML", "Document: " + document.getInnerXML());
		TElXMLDOMElement result = SBXMLSAMLCore.createElementNS(document, "urn:oasis:names:tc:SAML:2.0:assertion", "Attribute");
		result.setAttribute("Name", FName);
		// NameFormat and FriendlyName are written only when they differ from
		// SBStrUtils.EmptyString, while Name is always written.
		if (ArrayHelper.compareStr(FNameFormat, SBStrUtils.EmptyString) != 0)
			result.setAttribute("NameFormat", FNameFormat);
		if (ArrayHelper.compareStr(FFriendlyName, SBStrUtils.EmptyString) != 0)
			result.setAttribute("FriendlyName", FFriendlyName);
		for (int i = 0, stop_3 = FArbitraryAttributes.getCount() - 1; i <= stop_3; i++)
		{
			TElXMLDOMAttr temp_node = (TElXMLDOMAttr)FArbitraryAttributes.getItem(i);
			// The namespace test is repeated here because addArbitraryAttribute accepts any node.
			// One added in the assertion namespace stays in the list but is never written.
			if (ArrayHelper.compareStr(temp_node.getNamespaceURI(), "urn:oasis:names:tc:SAML:2.0:assertion") != 0)
				result.setAttributeNS(temp_node.getNamespaceURI(), temp_node.getNodeName(), temp_node.getNodeValue());
		}
		// Values are written in list order, each given the same formatter that was passed to this
		// method.
		for (int i4 = 0, stop_4 = FValues.getCount() - 1; i4 <= stop_4; i4++)
			result.appendChild(((TElSAMLAttributeValue)FValues.getItem(i4)).saveToXML(document, formatter));
		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() !=0 )
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAttributeElement", "SaveToXML", "Result: " + result.getInnerXML());
		return result;
	}

	public void setFriendlyName(String Value)
	{
		FFriendlyName = Value;
	}

	public void setName(String Value)
	{
		FName = Value;
	}

	public void setNameFormat(String Value)
	{
		FNameFormat = Value;
	}

	public TElSAMLAttributeElement()
	{
		super();
		// Only the lists are created here; FName, FNameFormat and FFriendlyName keep the Java
		// default until they are loaded or set.
		FValues = new ArrayList();
		FArbitraryAttributes = new ArrayList();
	}
}

/*
 * Represents one SAML AttributeValue as its raw inner XML plus an optional schema type string.
 * loadFromXML reads both from an element, and saveToXML writes them into a new AttributeValue in
 * the SAML 2.0 assertion namespace. The getters and setters act on the same two fields, which
 * cleanup releases on clear and on Destroy.
 */
package obnorix.SAML;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElSAMLAttributeValue extends TElSAMLElement
{

	protected String FContentType;
	protected String FValue;

	static 
	{
		fpc_init_typed_consts_helper();
	}
	public void loadFromXML(TElXMLDOMElement element)
	{
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (element != null))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAttributeValue", "LoadFromXML", "Element: " + element.getInnerXML());
		if (element == null)
			throw new EElSAMLError((int)725003, "No XML element available.");
		// Only the local name is checked, so an element in any namespace is accepted.
		if (!(element.getLocalName().equals("AttributeValue")))
			throw new EElSAMLError((int)725009, "Invalid XML element.");
		clear();
		FXMLElement = element;
		// Inner XML keeps any child markup, and saveToXML writes the same string back through
		// setInnerXML.
		FValue = element.getInnerXML();
		// The type attribute is looked up first in the XML Schema namespace and, when that gives
		// an empty string, in the XML Schema instance namespace.
		FContentType = element.getAttributeNS("http://www.w3.org/2001/XMLSchema", "type");
		if (SBStrUtils.stringIsEmpty(FContentType))
			FContentType = element.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "type");
	}

	private final void cleanup()
	{
		
		// The one-element arrays let releaseString write back each field's new value.
		String[] RefArgFValue1 = new String[] {FValue};
		SBUtils.releaseString(RefArgFValue1);
		FValue = RefArgFValue1[0];
		String[] RefArgFContentType2 = new String[] {FContentType};
		SBUtils.releaseString(RefArgFContentType2);
		FContentType = RefArgFContentType2[0];
	}
	
	public static void fpc_init_typed_consts_helper()
	{
		}

	public void Destroy()
	{
		cleanup();
		super.Destroy();
	}

	public void clear()
	{
		cleanup();
		super.clear();
	}

	public String getContentType()
	{
		return FContentType;
	}

	public String getValue()
	{
		return FValue;
	}

	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter customFormatter)
	{
		TElXMLDOMElement result = null;
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (document != null))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAttributeValue", "SaveToXML", "Document: " + document.getInnerXML());
		result = SBXMLSAMLCore.createElementNS(document, "urn:oasis:names:tc:SAML:2.0:assertion", "AttributeValue", FCustomPrefix);
		result.setInnerXML(FValue);
		// xsi:type is written only for a non-null, non-empty type, and always in the
		// schema-instance namespace, even if it was read from the XML Schema namespace.
		if ((FContentType != null) && (FContentType.length() > 0))
			result.setAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "xsi:type", FContentType);
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAttributeValue", "SaveToXML", "Result: " + result.getInnerXML());
		return result;
	}

	public void setContentType(String value)
	{
		FContentType = value;
	}

	public void setValue(String value)
	{
		FValue = value;
	}
}

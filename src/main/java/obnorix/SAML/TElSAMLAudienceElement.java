/*
 * Holds the text of one SAML Audience element. loadFromXML keeps only the element's text content,
 * and saveToXML writes FValue back as the text of a new Audience element in the SAML 2.0 assertion
 * namespace. clear and Destroy release FValue through cleanup.
 */
package obnorix.SAML;

import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElSAMLAudienceElement extends TElSAMLElement
{

	protected String FValue;

	static 
	{
		fpc_init_typed_consts_helper();
	}
	public void loadFromXML(TElXMLDOMElement element)
	{
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (element != null))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAudienceElement", "LoadFromXML", "Element: " + element.getInnerXML());
		if (element == null)
			throw new EElSAMLError((int)725003, "No XML element available.");
		// Only the local name is checked, so Audience elements in any namespace load, including
		// SAML 1.0 and 2.0.
		if (!(element.getLocalName().equals("Audience")))
			throw new EElSAMLError((int)725009, "Invalid XML element.");
		clear();
		FXMLElement = element;
		// Text content drops any child markup, so nested elements do not survive a later save.
		FValue = element.getTextContent();
	}

	private final void cleanup()
	{
		
		// The one-element array lets releaseString write back FValue's new value.
		String[] RefArgFValue1 = new String[] {FValue};
		SBUtils.releaseString(RefArgFValue1);
		FValue = RefArgFValue1[0];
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

	public String getValue()
	{
		return FValue;
	}

	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter customFormatter)
	{
		TElXMLDOMElement result = null;
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (document != null))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAudienceElement", "SaveToXML", "Document: " + document.getInnerXML());
		result = SBXMLSAMLCore.createElementNS(document, "urn:oasis:names:tc:SAML:2.0:assertion", "Audience", FCustomPrefix);
		// FValue is stored as text, not parsed as XML the way TElSAMLAttributeValue treats its
		// value.
		result.setTextContent(FValue);
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAudienceElement", "SaveToXML", "Result: " + result.getInnerXML());
		return result;
	}

	public void setValue(String value)
	{
		FValue = value;
	}
}

/*
 * Holds one SAML Audience entry as plain text. Loading checks the element's local name, clears
 * previous content and keeps the element's text content. Saving creates an Audience element in the
 * assertion namespace and sets the stored value as its text. clear and Destroy release the value
 * string through cleanup.
 */
package obnorix.SAMLCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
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

	private final void cleanup() 
{
// releaseString takes a one-element array so it can reset the slot; FValue is read back from it.
String[] tempStr0 = new String[1];
		ArrayHelper.init(tempStr0,0);
tempStr0[0] = FValue;
SBUtils.releaseString(tempStr0);
FValue = tempStr0[0];

	
}

	public static void fpc_init_typed_consts_helper() 
	{
	}

	@Override
	public void Destroy() 
	{	
		cleanup();
		super.Destroy();

	}

	@Override
	public void clear() 
	{	
		cleanup();
		super.clear();

	}

	public String getValue() 
	{
		String Result = null;
		Result = FValue;
		return Result;
		
	}

	@Override
	public void loadFromXML(TElXMLDOMElement elem) 
	{
		TElDumper dumper = SBDumper.Dumper;
		// Tracing is guarded by elem != null, so a null element still reaches the error check
		// below.
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0 && elem != null) 
		{
			String[] tempStr = new String[1];
			ArrayHelper.init(tempStr, 0);
			tempStr[0] = "";
			ArrayHelper.concat(tempStr, "Element: ", elem.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAudienceElement", "LoadFromXML", tempStr[0]);
		}
		if (elem == null) 
		{
			throw new EElSAMLError(725003, "No XML element available.");
		}
		// Only the local name is checked here; the restriction element that loads audiences checks
		// the namespace as well.
		if (ArrayHelper.compare(elem.getLocalName(), "Audience") != 0) 
		{
			throw new EElSAMLError(725009, "Invalid XML element.");
		}
		clear();
		FXMLElement = elem;
		// Text content drops any child markup, unlike the attribute value element, which keeps
		// inner XML.
		String _tempStr2 = elem.getTextContent();
		FValue = _tempStr2;
		
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter) 
	{
		TElXMLDOMElement Result = null;
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0 && doc != null) 
		{
			String[] tempStr = new String[1];
			ArrayHelper.init(tempStr, 0);
			tempStr[0] = "";
			ArrayHelper.concat(tempStr, "Document: ", doc.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAudienceElement", "SaveToXML", tempStr[0]);
		}
		Result = SBXMLSAMLCore.createElementNS(doc, "urn:oasis:names:tc:SAML:2.0:assertion", "Audience");
		// The value is set as text, mirroring how loadFromXML read it.
		Result.setTextContent(FValue);
		TElDumper dumper1 = SBDumper.Dumper;
		if (dumper1 != null && dumper1.getLevel().fpcOrdinal() != 0) 
		{
			String[] tempStr1 = new String[1];
			ArrayHelper.init(tempStr1, 0);
			tempStr1[0] = "";
			ArrayHelper.concat(tempStr1, "Result: ", Result.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAudienceElement", "SaveToXML", tempStr1[0]);
		}
		return Result;
		
	}

	public void setValue(String value) 
	{
		FValue = value;
	}

	public TElSAMLAudienceElement() 
	{
		super();
	}

}

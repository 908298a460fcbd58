/*
 * Holds one SAML attribute value as raw XML text plus an optional schema type. Loading copies the
 * element's inner XML and its type attribute. Saving writes the text back as the markup of a new
 * AttributeValue element and adds xsi:type only when a type is set. clear and Destroy both release
 * the two strings through cleanup.
 */
package obnorix.SAMLCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElSAMLAttributeValue extends TElSAMLElement
{
	protected String FValue;
	protected String FContentType;

	static 
	{
		fpc_init_typed_consts_helper();
	}

	private final void cleanup() 
{
// releaseString gets a one-element array so it can reset the slot; each field is read back from it
// afterwards.
String[] tempStr0 = new String[1];
		ArrayHelper.init(tempStr0,0);
tempStr0[0] = FValue;
SBUtils.releaseString(tempStr0);
FValue = tempStr0[0];
String[] tempStr1 = new String[1];
		ArrayHelper.init(tempStr1,0);
tempStr1[0] = FContentType;
SBUtils.releaseString(tempStr1);
FContentType = tempStr1[0];

	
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

	public String getContentType() 
	{
		String Result = null;
		Result = FContentType;
		return Result;
		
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
		// The trace is guarded by elem != null, so a null element still reaches the error check
		// below.
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0 && elem != null) 
		{
			String[] tempStr = new String[1];
			ArrayHelper.init(tempStr, 0);
			tempStr[0] = "";
			ArrayHelper.concat(tempStr, "Element: ", elem.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAttributeValue", "LoadFromXML", tempStr[0]);
		}
		if (elem == null) 
		{
			throw new EElSAMLError(725003, "No XML element available.");
		}
		if (ArrayHelper.compare(elem.getLocalName(), "AttributeValue") != 0) 
		{
			throw new EElSAMLError(725009, "Invalid XML element.");
		}
		clear();
		FXMLElement = elem;
		// Inner XML keeps child markup, so a value such as <b>x</b> is stored with its tags,
		// unlike the audience element, which keeps only text.
		String _tempStr2 = elem.getInnerXML();
		FValue = _tempStr2;
		
		// The type is looked up first in the XML Schema namespace and, if that is empty, in the
		// schema-instance namespace; for xsi:type="xs:string" the first lookup is empty and the
		// content type becomes xs:string.
		String _tempStr3 = elem.getAttributeNS("http://www.w3.org/2001/XMLSchema", "type");
		FContentType = _tempStr3;
		if (SBStrUtils.stringIsEmpty(FContentType)) 
		{
			String _tempStr4 = elem.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "type");
			FContentType = _tempStr4;
		}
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
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAttributeValue", "SaveToXML", tempStr[0]);
		}
		Result = SBXMLSAMLCore.createElementNS(doc, "urn:oasis:names:tc:SAML:2.0:assertion", "AttributeValue");
		// setInnerXML treats FValue as markup, matching how loadFromXML read it with getInnerXML.
		Result.setInnerXML(FValue);
		int _tempint5 = 0;
String _tempStr6;
		// A null content type counts as empty, so xsi:type is written only for a non-empty value,
		// and always in the schema-instance namespace, even if it was read from the other one.
		if (FContentType == null) 
		{
		_tempStr6="";
		}
		else
		{
		_tempStr6=FContentType;
		};
		if (_tempStr6.length() > _tempint5) 
		{
			Result.setAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "xsi:type", FContentType);
		}
		TElDumper dumper1 = SBDumper.Dumper;
		if (dumper1 != null && dumper1.getLevel().fpcOrdinal() != 0) 
		{
			String[] tempStr1 = new String[1];
			ArrayHelper.init(tempStr1, 0);
			tempStr1[0] = "";
			ArrayHelper.concat(tempStr1, "Result: ", Result.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAttributeValue", "SaveToXML", tempStr1[0]);
		}
		return Result;
		
	}

	public void setContentType(String value) 
	{
		FContentType = value;
	}

	public void setValue(String value) 
	{
		FValue = value;
	}

	public TElSAMLAttributeValue() 
	{
		super();
	}

}

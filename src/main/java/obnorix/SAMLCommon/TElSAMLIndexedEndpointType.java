/*
 * Adds the index and optional isDefault attributes of a SAML metadata indexed endpoint on top of
 * the base endpoint's load and save. loadFromXML requires index and records in FUseDefault whether
 * isDefault was present. saveToXML always writes index and writes isDefault only when FUseDefault
 * is set.
 */
package obnorix.SAMLCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElSAMLIndexedEndpointType extends TElSAMLEndpointType
{
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Stays -1 after construction and clear; saveToXML writes it regardless, so an endpoint never
	 * loaded or set gets index="-1".
	 */
	protected int FIndex = -1;
	protected boolean FIsDefault = false;
	/**
	 * Presence flag for isDefault, set by loadFromXML when the attribute exists or by
	 * setUseDefault.
	 */
	protected boolean FUseDefault = false;
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	@Override
	public void Destroy()
	{
		super.Destroy();
	}
	
	@Override
	public void clear()
	{
		// All three fields go back to their initial values before the base type clears its part.
		FIndex = -1;
		FIsDefault = false;
		FUseDefault = false;
		super.clear();
	}
	
	public boolean getIsDefault()
	{
		return FIsDefault;
	}
	
	public boolean getUseDefault()
	{
		return FUseDefault;
	}
	
	public int get_Index()
	{
		return FIndex;
	}
	
	@Override
	public void loadFromXML(TElXMLDOMElement aElement)
	{
		TElXMLDOMNode attr  = null;	
		super.loadFromXML(aElement);
		attr = aElement.getAttributes().getNamedItem("index");
		if (attr == null)
		{
			// A missing index attribute rejects the whole element with error 725009, after the
			// base part has already been read.
			throw new EElSAMLError(725009, "Invalid XML element.");
		}	
		FIndex = SBStrUtils.strToInt((((TElXMLDOMAttr) attr).getValue()));
		attr = aElement.getAttributes().getNamedItem("isDefault");
		if (attr != null)
		{
			FIsDefault = SBXMLSAMLCore.xmlStrToBool(
				((TElXMLDOMAttr) attr).getValue());
			FUseDefault = true;
		}
	}
	
	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument aDoc, TElXMLCustomFormatter aFormatter)
	{
		TElXMLDOMElement result  = null;	
		result = super.saveToXML(aDoc, aFormatter);	
		result.setAttribute("index", SBStrUtils.intToStr(FIndex));
		if (FUseDefault)
		{
			result.setAttribute("isDefault", SBXMLSAMLCore.boolToXMLStr(FIsDefault));
		}	
		TElDumper dumper = SBDumper.Dumper;
		// When the global dumper's level ordinal is nonzero, the produced XML is written at trace
		// level.
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] text = new String[1];
			ArrayHelper.initStrings(text, 0);
			text[0] = "";
			ArrayHelper.concat(text, "Result: ", result.getInnerXML());
			SBDumper.Dumper.writeString(
				TSBDumperDetailLevel.ddlTrace, 
				"SAMLCommon", 
				"SBXMLSAMLMetadata", 
				"TElSAMLIndexedEndpointType", 
				"SaveToXML", 
				text[0]);
		}
		return result;
	}
	
	public void setIsDefault(boolean aValue)
	{
		FIsDefault = aValue;
	}
	
	public void setUseDefault(boolean aValue)
	{
		FUseDefault = aValue;
	}
	
	public void set_Index(int aValue)
	{
		FIndex = aValue;
	}
	
}

/*
 * Holds one localized text element of SAML metadata: a string value plus its required xml:lang,
 * under the element name kept in FElementName. loadFromXML checks the element's local name against
 * FElementName, clears the object, then reads xml:lang and the text content. saveToXML builds the
 * element in the SAML 2.0 metadata namespace from the same three fields. clear releases only the
 * language and the value, so the element name survives a clear and a reload.
 */
package obnorix.SAMLCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElSAMLLocalizedNameType extends TElSAMLElement{

	public TElSAMLLocalizedNameType()
	{
		this.FLang = SBStrUtils.EmptyString;
		this.FValue = this.FLang;
	}
	protected String FValue;
	protected String FLang;
	/**
	 * Names the element for both loading and saving; nothing here gives it a value, so it has to
	 * be set before either call.
	 */
	protected String FElementName;

	public String getLang(){
		return this.FLang;
	}

	public String getValue(){
		return this.FValue;
	}

	private void  cleanup(){
		// releaseString takes a one-element array so it can replace the string, and the result is
		// written back into each field.
		String[] tempVar = new String[1];
		tempVar[0] = this.FLang;
		SBUtils.releaseString(tempVar);
		this.FLang = tempVar[0];
		String[] tempVar_2 = new String[1];
		tempVar_2[0] = this.FValue;
		SBUtils.releaseString(tempVar_2);
		this.FValue = tempVar_2[0];
	}

	public void  Destroy(){
		this.cleanup();
		String[] tempVar = new String[1];
		tempVar[0] = this.FElementName;
		SBUtils.releaseString(tempVar);
		this.FElementName = tempVar[0];
		super.Destroy();
	}

	public void  clear(){
		this.cleanup();
		super.clear();
	}

	public void  loadFromXML(TElXMLDOMElement e){
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && e != null)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace,"SAMLCommon","SBXMLSAMLMetadata","TElSAMLLocalizedNameType","LoadFromXML","Element: " + e.getInnerXML());
		}
		if (e == null)
		{
			throw new EElSAMLError(725003, "No XML element available.");
		}
		if (ArrayHelper.compareStrings(e.getLocalName(), FElementName) != 0)
		{
			throw new EElSAMLError(725009, "Invalid XML element.");
		}
		// Clearing comes after the name check, so a wrong element keeps the old values. A missing
		// xml:lang, found below, leaves the object already emptied and pointing at the rejected
		// element.
		this.clear();
		this.FXMLElement = e;
		// The lookup uses the XML namespace and the local name lang, so an unprefixed lang
		// attribute does not count.
		TElXMLDOMAttr lang = (TElXMLDOMAttr)e.getAttributes().getNamedItemNS("http://www.w3.org/XML/1998/namespace","lang");
		if (lang == null)
		{
			throw new EElSAMLError(725009, "Invalid XML element.");
		}
		else
		{
			this.FLang = lang.getValue();
		}
		this.FValue = e.getTextContent();
	}

	public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter){
		TElXMLDOMElement result;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && doc != null)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace,"SAMLCommon","SBXMLSAMLMetadata","TElSAMLLocalizedNameType","SaveToXML","Document: " + doc.getInnerXML());
		}
		result = SBXMLSAMLCore.createElementNS(doc,"urn:oasis:names:tc:SAML:2.0:metadata",FElementName);
		// xml:lang is written even when FLang is empty, matching loadFromXML's demand for the
		// attribute.
		result.setAttributeNS("http://www.w3.org/XML/1998/namespace","xml:lang",FLang);
		result.setTextContent(FValue);
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace,"SAMLCommon","SBXMLSAMLMetadata","TElSAMLLocalizedNameType","SaveToXML","Result: " + result.getInnerXML());
		}
		return result;
	}

	public void setLang(String value){
		this.FLang = value;
	}

	public void setValue(String value){
		this.FValue = value;
	}
}

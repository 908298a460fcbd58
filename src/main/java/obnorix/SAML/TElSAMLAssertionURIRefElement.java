/*
 * Holds one AssertionURIRef value as text and converts it to and from XML. loadFromXML checks that
 * the element is named AssertionURIRef, clears earlier state, keeps the element and copies its
 * text. saveToXML writes FValue into a new element in the SAML 2.0 assertion namespace. Both
 * methods write trace entries when a dumper is active.
 */
package obnorix.SAML;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElSAMLAssertionURIRefElement extends TElSAMLAssertionType 
{
	protected String FValue;

	
	@Override
	public void Destroy() 
	{
		cleanup();
		super.Destroy();
	}

	
	
	@Override
	public void loadFromXML(TElXMLDOMElement Element)
	{
		// Trace text is built only when a global dumper exists and its level ordinal is not zero,
		// so the inner XML is not serialised otherwise; a null Element skips tracing and is
		// rejected below.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && Element != null)
		{
			TElDumper dumper = SBDumper.Dumper;
			String[] StrHolder = new String[1];
			ArrayHelper.initElement(StrHolder, 0);
			StrHolder[0] = "";
			ArrayHelper.concat("Element: ", Element.getInnerXML(), StrHolder);
			dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", 
				"TElSAMLAssertionURIRefElement", "LoadFromXML", StrHolder[0]);
		}

		if (Element == null)
			throw new EElSAMLError(725003, "No XML element available.");


		String localName = Element.getLocalName();
		int flag = ArrayHelper.flag;
		// Only the local name is compared, so an AssertionURIRef element in any namespace passes
		// this check.
		if (localName.equals("AssertionURIRef") == false)
			throw new EElSAMLError(725009, "Invalid XML element.");


		// clear runs cleanup and the parent's clear, dropping any earlier value before the new
		// element is stored.
		clear();
		
		FXMLElement = Element;

		
		FValue = Element.getTextContent();

	}

	/**
	 * The value goes through a one-slot holder so that releaseString can write its result back
	 * into FValue.
	 */
	private void cleanup()
	{
		String[] StrHolder = new String[1];

		ArrayHelper.initElement(StrHolder, 0);
		StrHolder[0] = FValue;

		SBUtils.releaseString(StrHolder);
		FValue = StrHolder[0];

	}

	
	@Override
	public void clear()
	{
		cleanup();
		super.clear();
	}

	
	
	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument Document, TElXMLCustomFormatter Formatter)
	{
		TElXMLDOMElement Ret;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && Document != null)
		{
			TElDumper dumper = SBDumper.Dumper;
			String[] StrHolder = new String[1];
			ArrayHelper.initElement(StrHolder, 0);
			StrHolder[0] = "";
			ArrayHelper.concat("Document: ", Document.getInnerXML(), StrHolder);
			dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", 
				"TElSAMLAssertionURIRefElement", "SaveToXML", StrHolder[0]);
		}

		// The element is always created in the assertion namespace, whatever namespace it was
		// loaded from.
		Ret = SBXMLSAMLCore.createElementNS(Document, "urn:oasis:names:tc:SAML:2.0:assertion", "AssertionURIRef", FCustomPrefix);
		Ret.setTextContent(FValue);
		
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			TElDumper resultDumper = SBDumper.Dumper;
			String[] StrHolder = new String[1];
			ArrayHelper.initElement(StrHolder, 0);
			StrHolder[0] = "";
			ArrayHelper.concat("Result: ", Ret.getInnerXML(), StrHolder);
			resultDumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", 
				"TElSAMLAssertionURIRefElement", "SaveToXML", StrHolder[0]);
		}

		return Ret;
	}

	static {
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper() {
	}

	public String getValue() { return FValue; }

	public void setValue(String sValue) { FValue = sValue; }


}

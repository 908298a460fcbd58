/*
 * Holds the text of a SAML AssertionIDRef element. loadFromXML checks the element's local name,
 * clears earlier state and takes the element's text content. saveToXML creates an AssertionIDRef
 * element in the SAML assertion namespace that carries that text. cleanup releases the stored
 * value and is shared by clear and Destroy.
 */
package obnorix.SAMLCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElSAMLAssertionIDRefElement extends TElSAMLAssertionType
{
	protected String FValue;

	/**
	 * Passes FValue through a one-element array so releaseString can write back a replacement,
	 * which is stored again.
	 */
	private void cleanup()
	{
		String[] strTempArray = new String[1];
		ArrayHelper.initStrings(strTempArray, 0);
		strTempArray[0] = FValue;
		SBUtils.releaseString(strTempArray);
		FValue = strTempArray[0];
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
		return FValue;
	}

	@Override
	public void loadFromXML(TElXMLDOMElement elem)
	{
		// Logs the element's inner XML at trace level, only when a dumper is active and elem is
		// non-null.
		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && elem != null)
		{
			String[] strTempArray = new String[1];
			ArrayHelper.initStrings(strTempArray, 0);
			strTempArray[0] = "";
			ArrayHelper.concat(strTempArray, "Element: ", elem.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAssertionIDRefElement", "LoadFromXML", strTempArray[0]);
		}
		if (elem == null)
		{
			throw new EElSAMLError(725003, "No XML element available.");
		}

		// Only the local name is checked; a wrong name raises error 725009 before any state is
		// cleared.
		if (ArrayHelper.compare(elem.getLocalName(),"AssertionIDRef") != 0)
		{
			throw new EElSAMLError(725009, "Invalid XML element.");
		}

		// Loading always clears first, so a reused object keeps nothing from an earlier load.
		this.clear();

		this.FXMLElement = elem;
		FValue = elem.getTextContent();
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter)
	{
		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && doc != null)
		{
			String[] strTempArray = new String[1];
			ArrayHelper.initStrings(strTempArray, 0);
			strTempArray[0] = "";
			ArrayHelper.concat(strTempArray, "Document: ", doc.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAssertionIDRefElement", "SaveToXML", strTempArray[0]);
		}
		TElXMLDOMElement nd = null;

		nd = SBXMLSAMLCore.createElementNS(doc,"urn:oasis:names:tc:SAML:2.0:assertion","AssertionIDRef");
		// A null or empty FValue is written as given; no check is made here.
		nd.setTextContent(this.FValue);

		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] strTempArray = new String[1];
			ArrayHelper.initStrings(strTempArray, 0);
			strTempArray[0] = "";
			ArrayHelper.concat(strTempArray, "Result: ", nd.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAssertionIDRefElement", "SaveToXML", strTempArray[0]);
		}

		return nd;
	}

	public void setValue(String value)
	{
		FValue = value;
	}

	static
	{
			fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{

	}
}

/*
 * Maps the SAML 2.0 assertion OneTimeUse condition, which carries no content, to and from XML.
 * loadFromXML rejects a null element or one with another local name, then resets state with
 * clear() and keeps a reference to the DOM element. saveToXML builds an empty OneTimeUse element
 * in the assertion namespace. Both methods trace their input, and saveToXML also traces its
 * output, through the shared dumper when one is set with a nonzero level.
 */
package obnorix.SAMLCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElSAMLOneTimeUseElement extends TElSAMLConditionAbstractType
{

	public TElSAMLOneTimeUseElement()
	{
		super();
	}

	@Override
	public void loadFromXML(TElXMLDOMElement AElement)
	{
		// Tracing is skipped for a null element, so a null still reaches the check below and
		// raises error 725003 rather than failing inside the trace.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && AElement != null)
		{
			String[] dumpText = new String[1];
			ArrayHelper.reset(dumpText, 0);

			dumpText[0] = "";
			ArrayHelper.concat(dumpText, ("Element: "), AElement.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLCore",
				"TElSAMLOneTimeUseElement", "LoadFromXML", (dumpText[0]));
		}
		if (AElement == null)
			throw new EElSAMLError(725003, ("No XML element available."));
		// Only the local name is compared, so the element is accepted under any prefix.
		if (ArrayHelper.compare(AElement.getLocalName(), "OneTimeUse") != 0)
			throw new EElSAMLError(725009, "Invalid XML element.");
		// clear() runs only after both checks pass, so a rejected element leaves the previously
		// loaded state untouched.
		clear();
		FXMLElement = AElement;
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument ADocument, TElXMLCustomFormatter ACustomFormatter)
	{
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && ADocument != null)
		{
			String[] dumpText = new String[1];
			ArrayHelper.reset(dumpText, 0);

			dumpText[0] = "";
			ArrayHelper.concat(dumpText, ("Document: "), ADocument.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLCore",
				"TElSAMLOneTimeUseElement", "SaveToXML", (dumpText[0]));
		}
		// No attributes or children are added, so the result is always an empty OneTimeUse
		// element.
		TElXMLDOMElement result = SBXMLSAMLCore.createElementNS(ADocument, "urn:oasis:names:tc:SAML:2.0:assertion", "OneTimeUse");
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && result != null)
		{
			String[] resultText = new String[1];
			ArrayHelper.reset(resultText, 0);

			resultText[0] = "";
			ArrayHelper.concat(resultText, ("Result: "), result.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLCore",
				"TElSAMLOneTimeUseElement", "SaveToXML", (resultText[0]));
		}
		return result;
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}

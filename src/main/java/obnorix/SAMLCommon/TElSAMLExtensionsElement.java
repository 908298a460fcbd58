/*
 * Accepts a DOM element whose local name is Extensions and keeps it as the backing XML element
 * after clearing earlier state. It reads none of the element's children or attributes.
 */
package obnorix.SAMLCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLDOMElement;

/**
 * Represents the Extensions SAML element.
 */
public class TElSAMLExtensionsElement extends TElSAMLElement
{
	public TElSAMLExtensionsElement()
	{
		super();
	}

	@Override
	public void loadFromXML(TElXMLDOMElement element) 
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && element != null)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLProtocol",
				"TElSAMLExtensionsElement", "LoadFromXML", "Element: " + element.getInnerXML());
		}
        
		if (element == null)
			throw new EElSAMLError(725003, "No XML element available.");

		// Only the local name is compared, so a prefixed element such as samlp:Extensions passes
		// whatever its namespace.
		if (ArrayHelper.compareStrings(element.getLocalName(), "Extensions") != 0)
			throw new EElSAMLError(725009, "Invalid XML element.");

		this.clear();
		FXMLElement = element;
	}
}

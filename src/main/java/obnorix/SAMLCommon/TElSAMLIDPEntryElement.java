/*
 * Holds the three attributes of an IDPEntry element. loadFromXML checks the element name, clears
 * the current values, then reads ProviderID, which is required, and Name and Loc, which are
 * optional. saveToXML writes them back as attributes of a new IDPEntry element in the protocol
 * namespace. Destroy and clear both run cleanup first, so the strings are released before the base
 * class does its own work.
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
import obnorix.XML.TElXMLDOMNode;

/**
 * Represents the IDPEntry SAML element.
 */
public class TElSAMLIDPEntryElement extends TElSAMLElement
{
	/**
	 * Contains the value of the IDPEntry ProviderID attribute.
	 */
	protected String FProviderID;

	/**
	 * Contains the value of the IDPEntry Name attribute.
	 */
	protected String FName;

	/**
	 * Contains the value of the IDPEntry Loc attribute.
	 */
	protected String FLoc;

	private void cleanup()
	{
        // Each field is wrapped in a one-element array because Java passes references by value;
        // releaseString can only replace the string through the array, and the field is then
        // reassigned from it.
        String[] tmp = { FProviderID }; 
        SBUtils.releaseString(tmp); 
        FProviderID = tmp[0];
        
		tmp = new String[] { FName }; 
        SBUtils.releaseString(tmp); 
        FName = tmp[0];
        
		tmp = new String[] { FLoc }; 
        SBUtils.releaseString(tmp); 
        FLoc = tmp[0];
	}

	public TElSAMLIDPEntryElement()
	{
		super();
		FProviderID = SBStrUtils.EmptyString;
		FName = SBStrUtils.EmptyString;
		FLoc = SBStrUtils.EmptyString;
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

	public String getLoc() 
	{
		return FLoc;
	}

	public String getName() 
	{
		return FName;
	}

	public String getProviderID() 
	{
		return FProviderID;
	}

	@Override
	public void loadFromXML(TElXMLDOMElement element) 
	{
		// Tracing happens only when a dumper is installed, its level ordinal is not zero and the
		// element is non-null, so a null argument reaches the check below instead of failing on
		// getInnerXML.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && element != null)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLProtocol",
				"TElSAMLIDPEntryElement", "LoadFromXML", "Element: " + element.getInnerXML());
		}
        
		if (element == null)
			throw new EElSAMLError(725003, "No XML element available.");

		if (ArrayHelper.compareStrings(element.getLocalName(), "IDPEntry") != 0)
			throw new EElSAMLError(725009, "Invalid XML element.");

		// clear runs before the element is stored, so values from an earlier load do not carry
		// over into this one.
		this.clear();
		FXMLElement = element;

		// parsing the attributes
		TElXMLDOMNode tempNode;
		tempNode = element.getAttributes().getNamedItem("ProviderID");
		// When ProviderID is absent, the exception is raised after clear has already run and after
		// FXMLElement already points at this element.
		if (tempNode == null)
			throw new EElSAMLError("Missing required attribute");

		FProviderID = ((TElXMLDOMAttr)tempNode).getValue();
    
		tempNode = element.getAttributes().getNamedItem("Name");
		if (tempNode != null)
			FName = ((TElXMLDOMAttr)tempNode).getValue();

		tempNode = element.getAttributes().getNamedItem("Loc");
		if (tempNode != null)
			FLoc = ((TElXMLDOMAttr)tempNode).getValue();
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && document != null)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLProtocol",
				"TElSAMLIDPEntryElement", "SaveToXML", "Document: " + document.getInnerXML());
		}
        
		TElXMLDOMElement element = SBXMLSAMLCore.createElementNS(document, "urn:oasis:names:tc:SAML:2.0:protocol", "IDPEntry");

		// ProviderID is written even when it is empty, while Name and Loc are left out whenever
		// they equal the empty string; for example, Name "" and Loc "x" yields only the ProviderID
		// and Loc attributes.
		element.setAttribute("ProviderID", FProviderID);

		if (ArrayHelper.compareStrings(FName, SBStrUtils.EmptyString) != 0)
			element.setAttribute("Name", FName);

		if (ArrayHelper.compareStrings(FLoc, SBStrUtils.EmptyString) != 0)
			element.setAttribute("Loc", FLoc);
        
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLProtocol",
				"TElSAMLIDPEntryElement", "SaveToXML", "Result: " + element.getInnerXML());
		}

		return element;
	}

	public void setLoc(String value) 
	{
		FLoc = value;
	}

	public void setName(String value) 
	{
		FName = value;
	}

	public void setProviderID(String value) 
	{
		FProviderID = value;
	}
}

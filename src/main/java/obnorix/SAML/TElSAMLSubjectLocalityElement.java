/*
 * Models a SAML SubjectLocality element carrying two optional attributes, Address and DNSName,
 * kept as strings. loadFromXML checks the element name, resets both fields through the same
 * cleanup that Destroy uses, and copies each attribute that is present. saveToXML writes an
 * attribute only when its field differs from SBStrUtils.EmptyString.
 */
package obnorix.SAML;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElSAMLSubjectLocalityElement extends TElSAMLElement
{
	protected String FAddress;
	protected String FDNSName;
	/**
	 * Each string passes through a one-element array so releaseString can reset it; the result is
	 * read back into the field.
	 */
	private final void cleanup()
	{
		{
			final String[] holder = {FAddress};
			SBUtils.releaseString(holder);
			FAddress = holder[0];
		}
		{
			final String[] holder = {FDNSName};
			SBUtils.releaseString(holder);
			FDNSName = holder[0];
		}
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
	
	public String getAddress()
	{
		return FAddress;
	}
	
	public String getDNSName()
	{
		return FDNSName;
	}
	
	public void loadFromXML(TElXMLDOMElement AElement)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && AElement != null)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLSubjectLocalityElement", "LoadFromXML", "Element: " + AElement.getInnerXML());
		// A missing element and one with another local name raise the same error type with
		// different codes, 725003 and 725009.
		if (AElement == null) throw new EElSAMLError(725003, "No XML element available.");
		if (!AElement.getLocalName().equals("SubjectLocality")) throw new EElSAMLError(725009, "Invalid XML element.");
		clear();
		FXMLElement = AElement;
		TElXMLDOMNode FAttr;
		FAttr = AElement.getAttributes().getNamedItem("Address");
		// An absent attribute leaves the field as clear set it; a present value is copied as-is,
		// without validation.
		if (FAttr != null) FAddress = ((TElXMLDOMAttr) FAttr).getValue();
		FAttr = AElement.getAttributes().getNamedItem("DNSName");
		if (FAttr != null) FDNSName = ((TElXMLDOMAttr) FAttr).getValue();
	}
	
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument ADocument, TElXMLCustomFormatter ACustomFormatter)
	{
		TElXMLDOMElement result;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && ADocument != null)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLSubjectLocalityElement", "SaveToXML", "Document: " + ADocument.getInnerXML());
		// The element is always built in the SAML 2.0 assertion namespace with this element's
		// custom prefix.
		result = SBXMLSAMLCore.createElementNS(ADocument, "urn:oasis:names:tc:SAML:2.0:assertion", "SubjectLocality", FCustomPrefix);
		// A field equal to SBStrUtils.EmptyString is omitted rather than written as an empty
		// attribute.
		if (!(FAddress.equals(SBStrUtils.EmptyString)))
		{
			result.setAttribute("Address", FAddress);
		}
		if (!FDNSName.equals(SBStrUtils.EmptyString))
		{
			result.setAttribute("DNSName", FDNSName);
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLSubjectLocalityElement", "SaveToXML", "Result: " + result.getInnerXML());
		return result;
	}
	
	public void setAddress(String value)
	{
		FAddress = value;
	}
	
	public void setDNSName(String value)
	{
		FDNSName = value;
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
}

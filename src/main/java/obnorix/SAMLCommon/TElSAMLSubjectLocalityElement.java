/*
 * Holds the two optional attributes of a SAML SubjectLocality element, Address and DNSName, as
 * plain strings. loadFromXML checks the element, resets both fields through clear, and then copies
 * each attribute that is present. saveToXML builds a SubjectLocality element in the SAML 2.0
 * assertion namespace and writes only the attributes that are not empty. clear and Destroy share
 * cleanup, so a reset and a teardown leave the fields in the same state.
 */
package obnorix.SAMLCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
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
	 * Each string goes through SBUtils.releaseString inside a one-element array, and whatever that
	 * call leaves in the slot is written back to the field.
	 */
	private final void cleanup() {
	    {
	        String[] t = new String[1];
	        ArrayHelper.fillEmpty(t, 0);
	        t[0] = FAddress;
	        SBUtils.releaseString(t);
	        FAddress = (String)t[0];
	    }
	    {
	        String[] t = new String[1];
	        ArrayHelper.fillEmpty(t, 0);
	        t[0] = FDNSName;
	        SBUtils.releaseString(t);
	        FDNSName = (String)t[0];
	    }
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
	
	public String getAddress()
	{
	    return FAddress;
	}
	
	public String getDNSName()
	{
	    return FDNSName;
	}
	
	@Override
	public void loadFromXML(TElXMLDOMElement XMLElement)
	{
	    TElXMLDOMNode attribute = null;
	    {
	        TElDumper Dumper = SBDumper.Dumper;
	        // Tracing runs only when a global dumper exists with a non-zero level, because
	        // rendering the inner XML for the log costs work.
	        if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0)
	        {
	            if (XMLElement != null)
	            {
	                String[] ss = new String[1];
	                ArrayHelper.fillEmpty(ss, 0);
	                ss[0] = "";
	                ArrayHelper.concat(ss, "Element: ", XMLElement.getInnerXML());
	                Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLCore", "TElSAMLSubjectLocalityElement", "LoadFromXML", ss[0]);
	            }
	        }
	    }
	    if (XMLElement == null)
	    {
	        throw new EElSAMLError(725003, "No XML element available.");
	    }
	    // Only the local name is compared, so a SubjectLocality element from any namespace passes;
	    // a wrong name fails with code 725009.
	    if (ArrayHelper.compare(XMLElement.getLocalName(), "SubjectLocality") != 0)
	    {
	        throw new EElSAMLError(725009, "Invalid XML element.");
	    }
	    // Resetting first means an attribute missing from this element leaves its field as cleanup
	    // left it, not holding a value from an earlier load.
	    clear();
	    FXMLElement = XMLElement;
	    attribute = XMLElement.getAttributes().getNamedItem("Address");
	    if (attribute != null)
	    {
	        FAddress = ((TElXMLDOMAttr)attribute).getValue();
	    }
	    attribute = XMLElement.getAttributes().getNamedItem("DNSName");
	    if (attribute != null)
	    {
	        FDNSName = ((TElXMLDOMAttr)attribute).getValue();
	    }
	}
	
	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument Document, TElXMLCustomFormatter OptionalFormatting)
	{
	    TElXMLDOMElement result;
	    {
	        TElDumper Dumper = SBDumper.Dumper;
	        if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0)
	        {
	            if (Document != null)
	            {
	                String[] ss = new String[1];
	                ArrayHelper.fillEmpty(ss, 0);
	                ss[0] = "";
	                ArrayHelper.concat(ss, "Document: ", Document.getInnerXML());
	                Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLCore", "TElSAMLSubjectLocalityElement", "SaveToXML", ss[0]);
	            }
	        }
	    }
	    result = SBXMLSAMLCore.createElementNS(Document, "urn:oasis:names:tc:SAML:2.0:assertion", "SubjectLocality");
	    // An Address equal to SBStrUtils.EmptyString is left out entirely rather than written as
	    // an empty attribute; DNSName below follows the same rule.
	    if (0 != ArrayHelper.compare(FAddress, SBStrUtils.EmptyString))
	    {
	        result.setAttribute("Address", FAddress);
	    }
	    if (0 != ArrayHelper.compare(FDNSName, SBStrUtils.EmptyString))
	    {
	        result.setAttribute("DNSName", FDNSName);
	    }
	    {
	        TElDumper Dumper = SBDumper.Dumper;
	        if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0)
	        {
	            if (result != null)
	            {
	                String[] ss = new String[1];
	                ArrayHelper.fillEmpty(ss, 0);
	                ss[0] = "";
	                ArrayHelper.concat(ss, "Result: ", result.getInnerXML());
	                Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLCore", "TElSAMLSubjectLocalityElement", "SaveToXML", ss[0]);
	            }
	        }
	    }
	    return result;
	}
	
	/**
	 * The value is stored as given and is not checked until saveToXML decides whether to write it.
	 */
	public void setAddress(String Value)
	{
	    FAddress = Value;
	}
	
	public void setDNSName(String Value)
	{
	    FDNSName = Value;
	}
	
	static
	{
	    fpc_init_typed_consts_helper();
	}
}

/*
 * Holds a metadata element whose text is a URI tagged with an xml:lang attribute, with the
 * expected local name taken from FElementName. loadFromXML validates the name, requires xml:lang
 * and copies the attribute and the text. saveToXML rebuilds the element in the metadata namespace
 * from those values.
 */
package obnorix.SAML;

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

/**
*
* A URI reference labeled with a language.
*
**/

public class TElSAMLLocalizedURIType extends TElSAMLElement
{
    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Must be set to the expected local name before load or save, and clear does not reset it. If
     * it is left null, every load fails the name check.
     */
    protected String FElementName;
    protected String FLang = SBStrUtils.EmptyString;
    protected String FValue = SBStrUtils.EmptyString;
    
    @Override
    public void clear()
    {
        this.cleanup();
        super.clear();
    }
    
    @Override
    public void loadFromXML(TElXMLDOMElement element)
    {
        if (SBDumper.Dumper != null && ((TElDumper)SBDumper.Dumper).getLevel().fpcOrdinal() != 0 && element != null)
            ((TElDumper)SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLLocalizedURIType", "LoadFromXML", "Element: " + element.getInnerXML());
        if (element == null)
            throw new EElSAMLError(725003, "No XML element available.");
        // Only the local name is checked; the namespace is not.
        if (!element.getLocalName().equals(FElementName))
            throw new EElSAMLError(725009, "Invalid XML element.");
        this.clear();
        FXMLElement = element;
        TElXMLDOMNode attr = element.getAttributes().getNamedItemNS("http://www.w3.org/XML/1998/namespace", "lang");
        // A missing xml:lang is reported with the same invalid-element error, after clear has
        // already dropped the previous values.
        if (attr == null)
            throw new EElSAMLError(725009, "Invalid XML element.");
        FLang = ((TElXMLDOMAttr)attr).getValue();
        // The text is kept as given; no URI syntax check is made here.
        FValue = element.getTextContent();
    }
    
    public String getLang()
    {
        return FLang;
    }
    
    public String getValue()
    {
        return FValue;
    }
    
    public void setLang(String value)
    {
        FLang = value;
    }
    
    public void setValue(String value)
    {
        FValue = value;
    }
    
    public TElSAMLLocalizedURIType()
    {
        super();
    }
    
    @Override
    public void Destroy()
    {
        // cleanup releases the language and value; Destroy also releases the element name, which
        // clear keeps.
        this.cleanup();
        {
            String[] elementNameRef = {FElementName};
            SBUtils.releaseString(elementNameRef);
            FElementName = elementNameRef[0];
        }
        super.Destroy();
    }
    
    private final void cleanup()
    {
        {
            String[] langRef = {FLang};
            SBUtils.releaseString(langRef);
            FLang = langRef[0];
        }
        {
            String[] valueRef = {FValue};
            SBUtils.releaseString(valueRef);
            FValue = valueRef[0];
        }
    }
    
    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
    {
        if (SBDumper.Dumper != null && ((TElDumper)SBDumper.Dumper).getLevel().fpcOrdinal() != 0 && document != null)
            ((TElDumper)SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLLocalizedURIType", "SaveToXML", "Document: " + document.getInnerXML());
        TElXMLDOMElement result = SBXMLSAMLCore.createElementNS(document, "urn:oasis:names:tc:SAML:2.0:metadata", FElementName, FCustomPrefix);
        // Written in the XML namespace with the xml prefix, the form that loadFromXML reads back.
        result.setAttributeNS("http://www.w3.org/XML/1998/namespace", "xml:lang", FLang);
        result.setTextContent(FValue);
        if (SBDumper.Dumper != null && ((TElDumper)SBDumper.Dumper).getLevel().fpcOrdinal() != 0)
            ((TElDumper)SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLLocalizedURIType", "SaveToXML", "Result: " + result.getInnerXML());
        return result;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

}

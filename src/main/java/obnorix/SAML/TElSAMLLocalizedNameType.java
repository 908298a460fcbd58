/*
 * Holds a metadata element whose text is a name tagged with an xml:lang attribute. The element's
 * local name is kept in FElementName, so one class can serve several element names. loadFromXML
 * checks that name, requires xml:lang and copies the attribute and the text. saveToXML writes the
 * same three values back under the metadata namespace.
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
* A string labeled with a language.
*
**/

public class TElSAMLLocalizedNameType extends TElSAMLElement
{
    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Must hold the expected local name before loadFromXML or saveToXML; clear leaves it
     * untouched, so a reused object keeps checking for the same name. If it is left null, the
     * equals test in loadFromXML is false and every load throws.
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
            ((TElDumper)SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLLocalizedNameType", "LoadFromXML", "Element: " + element.getInnerXML());
        if (element == null)
            throw new EElSAMLError(725003, "No XML element available.");
        // Only the local name is compared, not the namespace.
        if (!element.getLocalName().equals(FElementName))
            throw new EElSAMLError(725009, "Invalid XML element.");
        this.clear();
        FXMLElement = element;
        TElXMLDOMNode attr = element.getAttributes().getNamedItemNS("http://www.w3.org/XML/1998/namespace", "lang");
        // The xml:lang attribute is required; an element without it is rejected with the same code
        // as a wrong name, after clear has already emptied the old values.
        if (attr == null)
            throw new EElSAMLError(725009, "Invalid XML element.");
        FLang = ((TElXMLDOMAttr)attr).getValue();
        // The element's text content becomes the value as given, with no further checks.
        FValue = FXMLElement.getTextContent();
    }
    
    public String getElementName()
    {
        return FElementName;
    }
    
    public String getLang()
    {
        return FLang;
    }
    
    public String getValue()
    {
        return FValue;
    }
    
    public void setElementName(String value)
    {
        FElementName = value;
    }
    
    public void setLang(String value)
    {
        FLang = value;
    }
    
    public void setValue(String value)
    {
        FValue = value;
    }
    
    public TElSAMLLocalizedNameType()
    {
        super();
    }
    
    @Override
    public void Destroy()
    {
        // cleanup releases the language and value; only Destroy also releases the element name.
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
            ((TElDumper)SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLLocalizedNameType", "SaveToXML", "Document: " + document.getInnerXML());
        TElXMLDOMElement result = SBXMLSAMLCore.createElementNS(document, "urn:oasis:names:tc:SAML:2.0:metadata", FElementName, FCustomPrefix);
        // The attribute is written with the xml prefix in the XML namespace, which matches what
        // loadFromXML looks up.
        result.setAttributeNS("http://www.w3.org/XML/1998/namespace", "xml:lang", FLang);
        result.setTextContent(FValue);
        if (SBDumper.Dumper != null && ((TElDumper)SBDumper.Dumper).getLevel().fpcOrdinal() != 0)
            ((TElDumper)SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLLocalizedNameType", "SaveToXML", "Result: " + result.getInnerXML());
        return result;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

}

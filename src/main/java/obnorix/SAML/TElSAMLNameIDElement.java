/*
 * Holds a SAML name identifier as five strings (value, format, name qualifier, SP name qualifier,
 * SP-provided ID) and moves them between a DOM element and these fields. loadFromXML accepts an
 * element whose local name is either FElementName or FAltElementName, clears the fields, then
 * copies the attributes and text content in. saveToXML writes the fields back as a new element in
 * the SAML 2.0 assertion namespace and leaves out empty attributes. cleanup releases the strings
 * and is shared by clear, assign and Destroy, so each of them drops the old values first.
 * compareTo treats two instances as equal only when all five strings match.
 */
package obnorix.SAML;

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

public class TElSAMLNameIDElement extends TElSAMLID {
    /**
     * These are the element names loadFromXML accepts, but saving always uses FElementName, so an
     * element read as NameIdentifier is written back under FElementName.
     */
    protected String FElementName = "NameID";
    protected String FAltElementName = "NameIdentifier";
    /**
     * This default format is also restored by loadFromXML when the element has no Format
     * attribute; unlike the other strings, the constructor does not overwrite it.
     */
    protected String FFormat = "urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified";
    protected String FValue;
    protected String FNameQualifier;
    protected String FSPNameQualifier;
    protected String FSPProvidedID;

    static {
        fpc_init_typed_consts_helper();
    }

    @Override
    public boolean compareTo(TElSAMLID id) {
        boolean result;
        result = false;
        // Any other TElSAMLID subclass, or a null argument, fails this test and leaves the result
        // false.
        if (id instanceof TElSAMLNameIDElement) {
            TElSAMLNameIDElement nameid = (TElSAMLNameIDElement) id;
            // Each comparison is called as String.equals on this object's field, so all five
            // fields here must be non-null, and all five must match.
            result = FValue.equals(nameid.FValue) && FNameQualifier.equals(nameid.FNameQualifier) && FSPNameQualifier.equals(nameid.FSPNameQualifier) && FFormat.equals(nameid.FFormat) && FSPProvidedID.equals(nameid.FSPProvidedID);
        }
        return result;
    }


    @Override
    public void loadFromXML(TElXMLDOMElement element) {
        // Tracing runs only when a dumper is installed and its level ordinal is above zero; the
        // element is checked for null here as well because the throwing null check comes
        // afterwards.
        if (SBDumper.Dumper != null) {
            if (SBDumper.Dumper.getLevel().fpcOrdinal() > 0) {
                if (element != null) {
                    String[] ss = new String[1];
                    ss[0] = "";
                    ArrayHelper.concat("Element: ", element.getInnerXML(), ss);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLNameIDElement", "LoadFromXML",
                            ss[0]);
                }
            }
        }
        if (element == null) {
            throw new EElSAMLError(725003, "No XML element available.");
        }
        // Only the local name is checked, not the namespace, so NameID or NameIdentifier in any
        // namespace passes.
        if (!element.getLocalName().equals(FElementName) && !element.getLocalName().equals(FAltElementName)) {
            throw new EElSAMLError(725009, "Invalid XML element.");
        }
        // Clearing first means an attribute missing from this element leaves whatever cleanup
        // produced, not a value from an earlier load.
        clear();
        FXMLElement = element;
        TElXMLDOMNode attr = element.getAttributes().getNamedItem("NameQualifier");
        if (attr != null) {
            FNameQualifier = (((TElXMLDOMAttr) attr).getValue());
        }
        attr = element.getAttributes().getNamedItem("SPNameQualifier");
        if (attr != null) {
            FSPNameQualifier = (((TElXMLDOMAttr) attr).getValue());
        }
        attr = element.getAttributes().getNamedItem("Format");
        // A missing Format attribute falls back to the unspecified format rather than to the
        // cleared value; a Format attribute that is present but empty is kept as empty.
        if (attr == null) {
            FFormat = "urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified";
        } else {
            FFormat = (((TElXMLDOMAttr) attr).getValue());
        }
        attr = element.getAttributes().getNamedItem("SPProvidedID");
        if (attr != null) {
            FSPProvidedID = (((TElXMLDOMAttr) attr).getValue());
        }
        // The element's text content, not an attribute, becomes the identifier value.
        FValue = element.getTextContent();
    }

    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter) {
        TElXMLDOMElement result;
        if (SBDumper.Dumper != null) {
            if (SBDumper.Dumper.getLevel().fpcOrdinal() > 0) {
                if (doc != null) {
                    String[] ss = new String[1];
                    ss[0] = "";
                    ArrayHelper.concat("Document: ", doc.getInnerXML(), ss);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLNameIDElement", "SaveToXML",
                            ss[0]);
                }
            }
        }
        // The element is always created under FElementName in the SAML 2.0 assertion namespace
        // with FCustomPrefix, whatever name or namespace it was loaded from.
        result = SBXMLSAMLCore.createElementNS(doc, "urn:oasis:names:tc:SAML:2.0:assertion", FElementName, FCustomPrefix);
        // Each attribute is written only when its field differs from SBStrUtils.EmptyString. For
        // example, a Format set to that empty string is omitted, and reloading the output gives
        // back the unspecified default instead.
        if (!FNameQualifier.equals(SBStrUtils.EmptyString)) {
            result.setAttribute("NameQualifier", FNameQualifier);
        }
        if (!FSPNameQualifier.equals(SBStrUtils.EmptyString)) {
            result.setAttribute("SPNameQualifier", FSPNameQualifier);
        }
        if (!FFormat.equals(SBStrUtils.EmptyString)) {
            result.setAttribute("Format", FFormat);
        }
        if (!FSPProvidedID.equals(SBStrUtils.EmptyString)) {
            result.setAttribute("SPProvidedID", FSPProvidedID);
        }
        // The value is written as text content even when it is empty, so the element itself is
        // always produced.
        result.setTextContent(FValue);
        if (SBDumper.Dumper != null) {
            if (SBDumper.Dumper.getLevel().fpcOrdinal() > 0) {
                String[] ss = new String[1];
                ss[0] = "";
                ArrayHelper.concat("Result: ", result.getInnerXML(), ss);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLNameIDElement", "SaveToXML",
                        ss[0]);
            }
        }
        return result;
    }

    /**
     * Each string field goes through a one-element array so SBUtils.releaseString can replace the
     * reference, and the result is stored back. The element names are left alone here, so clear
     * and assign keep them; only Destroy releases those.
     */
    private void cleanup() {
        String [] __dummy = new String[1];
__dummy[0] = FValue;
        SBUtils.releaseString(__dummy);
FValue = __dummy[0];
String [] __dummy1 = new String[1];
__dummy1[0] = FNameQualifier;
        SBUtils.releaseString(__dummy1);
FNameQualifier = __dummy1[0];
String [] __dummy2 = new String[1];
__dummy2[0] = FSPNameQualifier;
        SBUtils.releaseString(__dummy2);
FSPNameQualifier = __dummy2[0];
String [] __dummy3 = new String[1];
__dummy3[0] = FFormat;
        SBUtils.releaseString(__dummy3);
FFormat = __dummy3[0];
String [] __dummy4 = new String[1];
__dummy4[0] = FSPProvidedID;
        SBUtils.releaseString(__dummy4);
FSPProvidedID = __dummy4[0];
    }

    /**
     * FFormat keeps its field initializer, so a new instance starts with the unspecified format
     * and four empty strings.
     */
    public TElSAMLNameIDElement() {
        super();
        FValue = SBStrUtils.EmptyString;
        FNameQualifier = SBStrUtils.EmptyString;
        FSPNameQualifier = SBStrUtils.EmptyString;
        FSPProvidedID = SBStrUtils.EmptyString;
    }

    
    public static void fpc_init_typed_consts_helper() {
    }


    /* Destructor */
    @Override
    public void Destroy() {
        // The data fields are released first, then the two element names, and only then does
        // control pass to the base destructor.
        cleanup();
        String [] __dummy5 = new String[1];
__dummy5[0] = FElementName;
        SBUtils.releaseString(__dummy5);
FElementName = __dummy5[0];
String [] __dummy6 = new String[1];
__dummy6[0] = FAltElementName;
        SBUtils.releaseString(__dummy6);
FAltElementName = __dummy6[0];
        super.Destroy();
    }

    @Override
    public void assign(TElSAMLElement source) {
        // A null source also fails this instanceof test and raises the same error.
        if (!(source instanceof TElSAMLNameIDElement)) {
            throw new EElSAMLError("Invalid type cast");
        }
        super.assign(source);
        // The old strings are released after the base class has copied its part and before the
        // source's references are taken over. The element names are copied too, so a non-default
        // name travels with the data.
        cleanup();
        this.FElementName = ((TElSAMLNameIDElement) source).FElementName;
        this.FAltElementName = ((TElSAMLNameIDElement) source).FAltElementName;
        this.FValue = ((TElSAMLNameIDElement) source).FValue;
        this.FNameQualifier = ((TElSAMLNameIDElement) source).FNameQualifier;
        this.FSPNameQualifier = ((TElSAMLNameIDElement) source).FSPNameQualifier;
        this.FFormat = ((TElSAMLNameIDElement) source).FFormat;
        this.FSPProvidedID = ((TElSAMLNameIDElement) source).FSPProvidedID;
    }


    @Override
    public void clear() {
        // This class's strings are dropped before the base class clears its own state; loadFromXML
        // calls this before reading any attribute.
        cleanup();
        super.clear();
    }


	public String  getFormat() {
        return FFormat;
    }


	public String  getNameQualifier() {
        return FNameQualifier;
    }


	public String  getSPNameQualifier() {
        return FSPNameQualifier;
    }


	public String  getSPProvidedID() {
        return FSPProvidedID;
    }


	public String  getValue() {
        return FValue;
    }

    /**
     * No validation is done here. An empty format is omitted on save, and values should be
     * non-null because saveToXML and compareTo call equals on them.
     */
    public void setFormat(String  value) {
        this.FFormat = value;
        
    }

    public void setNameQualifier(String  value) {
        this.FNameQualifier = value;
        
    }

    public void setSPNameQualifier(String  value) {
        this.FSPNameQualifier = value;
        
    }

    public void setSPProvidedID(String  value) {
        this.FSPProvidedID = value;
        
    }

    public void setValue(String  value) {
        this.FValue = value;
        
    }
}

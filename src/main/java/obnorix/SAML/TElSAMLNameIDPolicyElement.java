/*
 * Represents the SAML 2.0 protocol NameIDPolicy element as a format, an SP name qualifier, and an
 * AllowCreate value paired with a flag saying whether AllowCreate is present. loadFromXML checks
 * the local name, clears the fields and copies the three attributes in, marking AllowCreate as
 * present when it appears. saveToXML writes a NameIDPolicy element in the protocol namespace with
 * only the non-empty or present attributes. cleanup, shared by clear and Destroy, releases the
 * strings and resets the presence flag.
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

public class TElSAMLNameIDPolicyElement extends TElSAMLElement {
    /**
     * FUseAllowCreate records whether AllowCreate exists; FAllowCreate is its value, and it is
     * written only when that flag is true.
     */
    protected boolean FAllowCreate;
    protected String FFormat;
    protected String FSPNameQualifier;
    protected boolean FUseAllowCreate;

    static {
        fpc_init_typed_consts_helper();
    }

    
    @Override
    public void loadFromXML(TElXMLDOMElement elem) {
        boolean isNameIDPolicy;
        TElXMLDOMNode attr;
        if (SBDumper.Dumper != null) {
            if (SBDumper.Dumper.getLevel().fpcOrdinal() > 0) {
                if (elem != null) {
                    String[] ss = new String[1];
                    ss[0] = "";
                    ArrayHelper.concat("Element: ", elem.getInnerXML(), ss);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLNameIDPolicyElement", "LoadFromXML",
                            ss[0]);
                }
            }
        }
        if (elem == null) {
            throw new EElSAMLError(725003, "No XML element available.");
        }
        // isNameIDPolicy is true when the local name is anything other than NameIDPolicy, so the
        // else branch is the rejection path; the namespace is not checked.
        isNameIDPolicy = !elem.getLocalName().equals("NameIDPolicy");
        if (!isNameIDPolicy) {
            // Clearing first resets FUseAllowCreate, so an element without AllowCreate is saved
            // back without it.
            clear();
            FXMLElement = elem;
            attr = elem.getAttributes().getNamedItem("Format");
            if (attr != null) {
                FFormat = (((TElXMLDOMAttr) attr).getValue());
            }
            attr = elem.getAttributes().getNamedItem("SPNameQualifier");
            if (attr != null) {
                FSPNameQualifier = (((TElXMLDOMAttr) attr).getValue());
            }
            attr = elem.getAttributes().getNamedItem("AllowCreate");
            if (attr != null) {
                // The presence flag is set whatever xmlStrToBool returns, so an AllowCreate that
                // reads as false is still written back on save.
                FAllowCreate = SBXMLSAMLCore.xmlStrToBool(((TElXMLDOMAttr) attr).getValue());
                FUseAllowCreate = true;
            }
        } else {
            String[] message = new String[1];
            message[0] = "";
            String[] parts = new String[3];
            parts[0] = "Invalid XML element.: the element name is ";
            parts[1] = elem.getLocalName();
            parts[2] = ", expected: NameIDPolicy";
            // The message names the element that was found. For example, an element named Foo
            // gives "Invalid XML element.: the element name is Foo, expected: NameIDPolicy".
            ArrayHelper.concatAll(message, parts);
            throw new EElSAMLError(725009, message[0]);
        }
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
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLNameIDPolicyElement", "SaveToXML",
                            ss[0]);
                }
            }
        }
        // The element name is fixed here and does not come from FElementName.
        result = SBXMLSAMLCore.createElementNS(doc, "urn:oasis:names:tc:SAML:2.0:protocol", "NameIDPolicy", FCustomPrefix);
        // Format and SPNameQualifier are emitted only when they differ from
        // SBStrUtils.EmptyString; a new instance starts with both set to that value, so by default
        // neither is written.
        if (!getFormat().equals(SBStrUtils.EmptyString)) {
            result.setAttribute("Format", FFormat);
        }
        if (!FSPNameQualifier.equals(SBStrUtils.EmptyString)) {
            result.setAttribute("SPNameQualifier", FSPNameQualifier);
        }
        // Only the presence flag decides this: setAllowCreate(true) alone writes nothing until
        // setUseAllowCreate(true) is also called.
        if (FUseAllowCreate) {
            result.setAttribute("AllowCreate", SBXMLSAMLCore.boolToXMLStr(FAllowCreate));
        }
        if (SBDumper.Dumper != null) {
            if (SBDumper.Dumper.getLevel().fpcOrdinal() > 0) {
                if (result != null) {
                    String[] ss = new String[1];
                    ss[0] = "";
                    ArrayHelper.concat("Result: ", result.getInnerXML(), ss);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLNameIDPolicyElement", "SaveToXML",
                            ss[0]);
                }
            }
        }
        return result;
    }

    private void cleanup() {
        String [] __dummy = new String[1];
__dummy[0] = FFormat;
        SBUtils.releaseString(__dummy);
FFormat = __dummy[0];
String [] __dummy1 = new String[1];
__dummy1[0] = FSPNameQualifier;
        SBUtils.releaseString(__dummy1);
FSPNameQualifier = __dummy1[0];
// FAllowCreate keeps its value; clearing only hides it by resetting the presence flag.
FUseAllowCreate = false;
    }

    public TElSAMLNameIDPolicyElement() {
        super();
        FAllowCreate = false;
        FFormat = SBStrUtils.EmptyString;
        FSPNameQualifier = SBStrUtils.EmptyString;
        FUseAllowCreate = false;
    }

    
    public static void fpc_init_typed_consts_helper() {
    }


    /* Destructor */
    @Override
    public void Destroy() {
        cleanup();
        super.Destroy();
    }

    @Override
    public void clear() {
        cleanup();
        super.clear();
    }


	public boolean  getAllowCreate() {
        return FAllowCreate;
    }


	public String  getFormat() {
        return FFormat;
    }


	public String  getSPNameQualifier() {
        return FSPNameQualifier;
    }


	public boolean  getUseAllowCreate() {
        return FUseAllowCreate;
    }

    public void setAllowCreate(boolean  value) {
        this.FAllowCreate = value;
        
    }

    public void setFormat(String  value) {
        this.FFormat = value;
        
    }

    public void setSPNameQualifier(String  value) {
        this.FSPNameQualifier = value;
        
    }

    /**
     * This controls whether saveToXML writes AllowCreate at all; loadFromXML sets it whenever the
     * attribute is present.
     */
    public void setUseAllowCreate(boolean  value) {
        this.FUseAllowCreate = value;
        
    }
}

/*
 * Models one IDPEntry element of the SAML protocol, holding its ProviderID, Name and Loc
 * attributes as strings. loadFromXML clears the fields and fills them from an element's
 * attributes, requiring ProviderID. saveToXML writes the fields back onto a new protocol-namespace
 * element, and the getters and setters give direct access in between. Empty strings stand for
 * absent optional attributes; the constructor starts them that way, and saveToXML uses them to
 * decide what to omit.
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

public class TElSAMLIDPEntryElement extends TElSAMLElement {
    protected String FLoc;
    protected String FName;
    protected String FProviderID;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Each field is passed in a one-element array so that releaseString can replace the value,
     * which is then written back into the field.
     */
    private final void cleanup() {
        String temp[];

        temp = new String[]{FProviderID};
        SBUtils.releaseString(temp);
        FProviderID = temp[0];

        temp = new String[]{FName};
        SBUtils.releaseString(temp);
        FName = temp[0];

        temp = new String[]{FLoc};
        SBUtils.releaseString(temp);
        FLoc = temp[0];
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public TElSAMLIDPEntryElement() {
        super();


        // All three fields start as the same empty string, which saveToXML treats as not set for
        // Name and Loc.
        final String temp = SBStrUtils.EmptyString;
        FName = temp;
        FProviderID = temp;
        FLoc = temp;
    }

    /**
     * Destroys the object.
     */
    @Override
    public void Destroy() {
        cleanup();
        super.Destroy();

    }

    /**
     * Clears the element.
     */
    @Override
    public void clear() {
        cleanup();
        super.clear();
    }

    /**
     * The Name attribute of the entry.
     */
    public String getName() {
        return FName;
    }

    /**
     * The required ProviderID attribute of the entry.
     */
    public String getProviderID() {
        return FProviderID;
    }

    /**
     * The Loc attribute of the entry.
     */
    public String getLoc() {
        return FLoc;
    }

    /**
     * Loads an object from an XML element.
     */
    @Override
    public void loadFromXML(TElXMLDOMElement ParentElement) {
        TElXMLDOMNode Attr;
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0 && ParentElement != null)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLIDPEntryElement", "LoadFromXML", "Element: " + ParentElement.getInnerXML());
        if (ParentElement == null)
            throw new EElSAMLError(725003, "No XML element available.");

        // Only the local name is compared; the namespace is not checked.
        if (!ParentElement.getLocalName().equals("IDPEntry"))
            throw new EElSAMLError(725009, "Invalid XML element." + ": the element name is " + ParentElement.getLocalName() + ", expected: IDPEntry");

        // Clearing first means that a Name or Loc missing from this element does not keep the
        // value from an earlier load.
        clear();

        FXMLElement = ParentElement;

        Attr = ParentElement.getAttributes().getNamedItem("ProviderID");

        // A missing ProviderID throws after clear has already run, so the object is left emptied
        // with FXMLElement pointing at the rejected element.
        if (Attr == null)
            throw new EElSAMLError("Missing required attribute: ProviderID");

        FProviderID = ((TElXMLDOMAttr) Attr).getValue();

        // Name and Loc are optional; when either is absent, its field keeps the value left by
        // clear.
        Attr = ParentElement.getAttributes().getNamedItem("Name");
        if (Attr != null)
            FName = ((TElXMLDOMAttr) Attr).getValue();


        Attr = ParentElement.getAttributes().getNamedItem("Loc");
        if (Attr != null)
            FLoc = ((TElXMLDOMAttr) Attr).getValue();


    }

    /**
     * Creates an XML element representing this object.
     */
    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument Document, TElXMLCustomFormatter customFormatter) {
        TElXMLDOMElement result = null;
        TElXMLDOMElement resultElement;
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0 && Document != null)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLIDPEntryElement", "SaveToXML", "Document: " + Document.getInnerXML());
        resultElement = SBXMLSAMLCore.createElementNS(Document, "urn:oasis:names:tc:SAML:2.0:protocol", "IDPEntry", FCustomPrefix);

        // ProviderID is always written, even when empty, because loadFromXML requires it when the
        // element is read back.
        resultElement.setAttribute("ProviderID", FProviderID);

        // Name and Loc are written only when non-empty, so an empty value and an absent attribute
        // save the same way.
        if (!FName.equals(SBStrUtils.EmptyString))
            resultElement.setAttribute("Name", FName);


        if (!FLoc.equals(SBStrUtils.EmptyString))
            resultElement.setAttribute("Loc", FLoc);


        TElDumper resultDumper = SBDumper.Dumper;
        if (resultDumper != null && resultDumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLIDPEntryElement", "SaveToXML", "Result: " + resultElement.getInnerXML());
        result = resultElement;
        return result;
    }


    public void setLoc(String value) {
        FLoc = value;
    }

    public void setName(String value) {
        FName = value;
    }

    /**
     * No check is made here; an empty ProviderID is still saved as an empty attribute.
     */
    public void setProviderID(String value) {
        FProviderID = value;
    }
}

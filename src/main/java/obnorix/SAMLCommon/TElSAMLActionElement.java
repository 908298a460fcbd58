/*
 * Holds a SAML 2.0 assertion Action element: a Namespace attribute plus a text value. loadFromXML
 * checks the element is present and has local name "Action", clears earlier state, keeps a
 * reference to the element and reads the attribute and text. saveToXML builds a new element in the
 * assertion namespace from the two fields. When the global dumper exists and its level is
 * non-zero, both methods write trace output to it. cleanup, used by clear and Destroy, releases
 * both strings.
 */
package obnorix.SAMLCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElSAMLActionElement extends TElSAMLElement {

    /**
     * Namespace URI of the action, stored in the "Namespace" attribute.
     */
    protected String FNamespace;

    /**
     * Each string goes through a one-element array so releaseString can replace the slot, and the
     * field is read back from it.
     */
    private final void cleanup() {
        String[] tmpString = new String[1];

        tmpString[0] = FNamespace;
        SBUtils.releaseString(tmpString);
        FNamespace = tmpString[0];
        tmpString[0] = FValue;
        SBUtils.releaseString(tmpString);
        FValue = tmpString[0];
    }

    /**
     * The authorized modes of action.
     * <p>
     * See <i>FNamespace</i>.
     */
    protected String FValue;

    public TElSAMLActionElement() {
        super();
    }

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

    /**
     * Returns the action value.
     */
    public String getValue() {
        return FValue;
    }

    /**
     * Returns the action namespace.
     */
    public String get_Namespace() {
        return FNamespace;
    }

    @Override
    public void loadFromXML(TElXMLDOMElement element) {
        TElXMLDOMNode namespaceAttr;
        TElDumper dumper = SBDumper.Dumper;

        // The element null check is part of this condition so the trace never dereferences null
        // before the explicit error below.
        if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0) && (element != null)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLCore", "TElSAMLActionElement", "LoadFromXML", "Element: " + element.getInnerXML());
        }

        if (element == null)
            throw new EElSAMLError(725003, "No XML element available.");

        // Only the local name is compared, so the element's namespace URI and prefix are not
        // checked.
        if (ArrayHelper.compareString(element.getLocalName(), "Action") != 0)
            throw new EElSAMLError(725009, "Invalid XML element.");

        // Clearing happens after the name checks, so those failures keep the old state. A missing
        // Namespace attribute is detected after this point, so that error leaves the object
        // cleared with FXMLElement already set.
        clear();
        FXMLElement = element;
        namespaceAttr = element.getAttributes().getNamedItem("Namespace");
        if (namespaceAttr == null)
            throw new EElSAMLError("Missing required attribute");

        FNamespace = ((TElXMLDOMAttr) namespaceAttr).getValue();
        // The value is the element's whole text content, including text from any child nodes.
        FValue = element.getTextContent();
    }

    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter) {
        TElXMLDOMElement result;
        TElDumper dumper = SBDumper.Dumper;

        // The document null check guards only this trace; createElementNS below receives the
        // document as given.
        if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0) && (document != null)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLCore", "TElSAMLActionElement", "SaveToXML", "Document: " + document.getInnerXML());
        }

        // A fresh element is created on every call, and FXMLElement is not updated to point at it.
        result = SBXMLSAMLCore.createElementNS(document, "urn:oasis:names:tc:SAML:2.0:assertion", "Action");
        result.setAttribute("Namespace", FNamespace);
        result.setTextContent(FValue);

        // The dumper is read again, so the result trace follows the current global dumper.
        dumper = SBDumper.Dumper;
        if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {                                                                // SBDumper.Dumper <> NULL
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLCore", "TElSAMLActionElement", "SaveToXML", "Result: " + result.getInnerXML());
        }

        return result;
    }

    /**
     * Sets the action value.
     * @param Value the new value
     */
    public void setValue(String Value) {
        // FXMLElement is left untouched, so the new value appears only in the next saveToXML
        // output.
        FValue = Value;
    }

    /**
     * Sets the action namespace.
     * @param Namespace the new namespace
     */
    public void set_Namespace(String Namespace) {
        // As with setValue, a loaded XML element is not updated.
        FNamespace = Namespace;
    }
}

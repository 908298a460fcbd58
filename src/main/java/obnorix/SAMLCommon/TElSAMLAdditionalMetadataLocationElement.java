/*
 * Models a SAML 2.0 metadata AdditionalMetadataLocation element. loadFromXML checks the element's
 * local name, keeps the element and reads its required namespace attribute; the URI comes from the
 * base element's text value. saveToXML builds a new element in the metadata namespace from the
 * stored namespace and that text. Both methods build and write trace messages only when a dumper
 * exists at a nonzero level.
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

public class TElSAMLAdditionalMetadataLocationElement extends TElSAMLElement {
    /**
     * <p>The value of the namespace attribute.</p>
     */
    protected String FNamespace = SBStrUtils.EmptyString;

    static {
        fpc_init_typed_consts_helper();
    }
    
    /**
     * Releases the namespace string; Destroy and clear both call it before the base class does its
     * own cleanup.
     */
    private final void cleanup () {
        String[] namespaceHolder = new String[1];
        ArrayHelper.initString(namespaceHolder, 0);
        namespaceHolder[0] = FNamespace;
        SBUtils.releaseString(namespaceHolder);
        FNamespace = namespaceHolder[0];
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
     * <p>Returns the URI of the metadata location element.</p>
     */
    public final  String getURI () { return getTextValue(); }

    public String get_Namespace() {
        return FNamespace;
    }

 
    @Override
    public void loadFromXML(TElXMLDOMElement element) {
        TElDumper dmp = SBDumper.Dumper;
        // The message is built only when tracing is on, so getInnerXML is not called otherwise.
        if ((dmp != null) && (dmp.getLevel().fpcOrdinal() != 0))
        {
            if (element != null)
            {
                String[] message = new String[1];
                ArrayHelper.initString(message, 0);
                message[0] = "";
                ArrayHelper.concatPair(message, "Element: ", element.getInnerXML());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLAdditionalMetadataLocationElement", "LoadFromXML", message[0]);
            }
        }
        // A null element fails with code 725003 after the trace block, which skips null itself.
        if (element == null)
        {
            throw new EElSAMLError(725003, "No XML element available.");
        }

        // Only the local name is compared, so the element's prefix does not affect the check.
        if (ArrayHelper.compareStrings(element.getLocalName(), "AdditionalMetadataLocation") != 0)
        {
            throw new EElSAMLError(725009, "Invalid XML element.");
        }
        // clear runs before the element is stored, so if the namespace check then throws, the
        // object is cleared but already refers to this element.
        clear();
        FXMLElement = element;
        {
            TElXMLDOMNode tmpNode = element.getAttributes().getNamedItem("namespace");
            // A missing namespace attribute is rejected with the same code as a wrong element
            // name.
            if (tmpNode == null) 
                throw new EElSAMLError(725009, "Invalid XML element.");

            FNamespace = ((TElXMLDOMAttr)tmpNode).getValue();
        }
    }

    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter) {
        TElDumper dmp = SBDumper.Dumper;
        if ((dmp != null) && (dmp.getLevel().fpcOrdinal() != 0))
        {
            if (document != null)
            {
                String[] message = new String[1];
                ArrayHelper.initString(message, 0);
                message[0] = "";
                ArrayHelper.concatPair(message, "Document: ", document.getInnerXML());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLAdditionalMetadataLocationElement", "SaveToXML", message[0]);
            }
        }
        // The new element always uses the SAML 2.0 metadata namespace URI.
        TElXMLDOMElement tmps = SBXMLSAMLCore.createElementNS(document, "urn:oasis:names:tc:SAML:2.0:metadata", "AdditionalMetadataLocation");
        tmps.setAttribute("namespace", FNamespace);
        // getURI gives the loaded element's inner XML, escapes included, so it goes back as XML.
        tmps.setInnerXML(getURI());
        TElDumper resultDumper = SBDumper.Dumper;
        if ((resultDumper != null) && (resultDumper.getLevel().fpcOrdinal() != 0))
        {
            String[] message = new String[1];
            ArrayHelper.initString(message, 0);
            message[0] = "";
            ArrayHelper.concatPair(message, "Result: ", tmps.getInnerXML());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLAdditionalMetadataLocationElement", "SaveToXML", message[0]);
        }

        return tmps;
    }

    /**
     * Sets the value that saveToXML writes as the namespace attribute; the value is not checked.
     */
    public void set_Namespace(String value) {
        FNamespace = value;
    }

   

    
    public static void fpc_init_typed_consts_helper() {
    }
}

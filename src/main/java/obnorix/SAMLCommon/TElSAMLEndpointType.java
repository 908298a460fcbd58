/*
 * Models a SAML metadata endpoint element with Binding, Location and an optional ResponseLocation,
 * converting between these strings and an XML DOM element. loadFromXML checks the element's local
 * name against FElementName, resets earlier values through clear, requires Binding and Location,
 * and takes ResponseLocation only when it is present. saveToXML creates an element in the SAML 2.0
 * metadata namespace and always writes Binding and Location. It writes ResponseLocation only when
 * that value is not empty, so an empty value and a missing attribute read back the same way.
 * Destroy and clear both run cleanup before the superclass method.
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

public class TElSAMLEndpointType extends TElSAMLElement {
    /**
     * Serves both as the local name loadFromXML requires and as the name saveToXML gives the new
     * element; nothing in this class assigns it.
     */
    protected String FElementName;
    protected String FBinding;
    protected String FLocation;
    protected String FResponseLocation;

    // Each string field is released through a one-element holder and read back from it.
    private void cleanup() {
        String[] sTempLoc;
        String[] sTempVar;
        sTempLoc = new String[1];
        ArrayHelper.initArray(sTempLoc, 0);
        sTempLoc[0] = FBinding;
        SBUtils.releaseString(sTempLoc);
        FBinding = sTempLoc[0];
        sTempVar = new String[1];
        ArrayHelper.initArray(sTempVar, 0);
        sTempVar[0] = FLocation;
        SBUtils.releaseString(sTempVar);
        FLocation = sTempVar[0];
        sTempVar = new String[1];
        ArrayHelper.initArray(sTempVar, 0);
        sTempVar[0] = FResponseLocation;
        SBUtils.releaseString(sTempVar);
        FResponseLocation = sTempVar[0];
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * All three attributes start as the empty string, which saveToXML reads as having no
     * ResponseLocation.
     */
    public TElSAMLEndpointType() {
        FBinding = SBStrUtils.EmptyString;
        FLocation = SBStrUtils.EmptyString;
        FResponseLocation = SBStrUtils.EmptyString;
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

    public String getBinding() {
        return FBinding;
    }

    public String getLocation() {
        return FLocation;
    }

    public String getResponseLocation() {
        return FResponseLocation;
    }

    @Override
    public void loadFromXML(TElXMLDOMElement element) {
        // Logs the incoming XML only when a global dumper exists and its level ordinal is not
        // zero; it has its own null guard because the null check comes afterwards.
        if (null != SBDumper.Dumper && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            if (null != element) {
                TElDumper dumper = SBDumper.Dumper;
                TSBDumperDetailLevel detailLevel = TSBDumperDetailLevel.ddlTrace;
                String[] message = new String[1];
                ArrayHelper.initArray(message, 0);
                message[0] = "";
                ArrayHelper.concat(message, "Element: ", element.getInnerXML());
                dumper.writeString(detailLevel, "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLEndpointType", "LoadFromXML", message[0]);
            }

        }

        if (null == element) {
            throw new EElSAMLError(725003, "No XML element available.");
        }

        // A different local name is rejected with code 725009 before any state changes.
        if (0 != ArrayHelper.compare(element.getLocalName(), FElementName)) {
            throw new EElSAMLError(725009, "Invalid XML element.");
        }

        // Runs after both checks, so a rejected element leaves earlier values intact. A missing
        // Binding or Location, however, is found after this reset and leaves the object cleared or
        // half filled.
        clear();
        FXMLElement = element;
        TElXMLDOMNode node = element.getAttributes().getNamedItem("Binding");
        if (null != node) {
            FBinding = ((TElXMLDOMAttr) node).getValue();
        } else {
            throw new EElSAMLError(725009, "Invalid XML element.");
        }

        node = element.getAttributes().getNamedItem("Location");
        if (null != node) {
            FLocation = ((TElXMLDOMAttr) node).getValue();
        } else {
            // Location is required just like Binding and fails with the same code.
            throw new EElSAMLError(725009, "Invalid XML element.");
        }

        node = element.getAttributes().getNamedItem("ResponseLocation");
        // ResponseLocation is optional; when it is absent the field keeps the value left by clear.
        if (null != node) {
            FResponseLocation = ((TElXMLDOMAttr) node).getValue();
        }

    }

    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument xmlDoc, TElXMLCustomFormatter formatter) {
        if (null != SBDumper.Dumper && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            if (null != xmlDoc) {
                TElDumper dumper = SBDumper.Dumper;
                TSBDumperDetailLevel detailLevel = TSBDumperDetailLevel.ddlTrace;
                String[] message = new String[1];
                ArrayHelper.initArray(message, 0);
                message[0] = "";
                ArrayHelper.concat(message, "Document: ", xmlDoc.getInnerXML());
                dumper.writeString(detailLevel, "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLEndpointType", "SaveToXML", message[0]);
            }

        }

        TElXMLDOMElement element = SBXMLSAMLCore.createElementNS(xmlDoc, "urn:oasis:names:tc:SAML:2.0:metadata", FElementName);
        element.setAttribute("Binding", FBinding);
        element.setAttribute("Location", FLocation);
        // For example, FResponseLocation "" leaves the attribute out, while any non-empty string
        // is written.
        if (0 != ArrayHelper.compare(FResponseLocation, SBStrUtils.EmptyString)) {
            element.setAttribute("ResponseLocation", FResponseLocation);
        }

        // Logs the finished element after all its attributes are set.
        if (null != SBDumper.Dumper && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            TElDumper dumper = SBDumper.Dumper;
            TSBDumperDetailLevel detailLevel = TSBDumperDetailLevel.ddlTrace;
            String[] message = new String[1];
            ArrayHelper.initArray(message, 0);
            message[0] = "";
            ArrayHelper.concat(message, "Result: ", element.getInnerXML());
            dumper.writeString(detailLevel, "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLEndpointType", "SaveToXML", message[0]);
        }

        return element;
    }

    public void setBinding(String value) {
        FBinding = value;
    }

    public void setLocation(String value) {
        FLocation = value;
    }

    public void setResponseLocation(String value) {
        FResponseLocation = value;
    }

    static {
        fpc_init_typed_consts_helper();
    }
}

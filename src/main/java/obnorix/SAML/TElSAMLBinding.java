/*
 * Base SAML binding that logs the XML passing through it to the global dumper, fires XML-prepared
 * and XML-received events, and converts between binding URNs and short codes. getName and the load
 * and save operations throw EElSAMLError here, so any binding that is used must override them.
 * doXMLPrepared and doXMLReceived first write a debug dump when SBDumper.Dumper exists and its
 * level ordinal is non-zero, then call the matching handler if one is assigned.
 */
package obnorix.SAML;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBString;
import obnorix.Cloud.StringConcatHelper;
import obnorix.XML.TElXMLDOMDocument;

/**
* TElSAMLBinding is a base SAML binding class, representing some SAML
* transport binding. 
*/
public class TElSAMLBinding extends TSBBaseObject {

    protected TSBSAMLBindingXMLPreparedEvent FOnXMLPrepared = new TSBSAMLBindingXMLPreparedEvent();
    protected TSBSAMLBindingXMLReceivedEvent FOnXMLReceived = new TSBSAMLBindingXMLReceivedEvent();

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Dumps "XML: " followed by the XML at debug level, then passes response, relayState and the
     * same xml object to the handler.
     */
    public final void doXMLPrepared(boolean response, String relayState, TSBString xml) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            TSBString tempString = new TSBString();
            SBDumper.Dumper.
                writeString(TSBDumperDetailLevel.ddlDebug,
                    getInternalObjectID(),
                    "SAMLCommon",
                    "SBXMLSAMLBind",
                    "TElSAMLBinding",
                    "DoXMLPrepared",
                    StringConcatHelper
                        .concatTo("XML: ", xml, tempString, tempString));
        }

        TSBSAMLBindingXMLPreparedEvent event = FOnXMLPrepared;
        if (event.method.method != null)
            event.invoke(this, response, relayState, xml);
    }

    /**
     * Works like doXMLPrepared, but has no relay state to log or pass on.
     */
    public final void doXMLReceived(boolean response, TSBString xml) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            TSBString tempString = new TSBString();
            SBDumper.Dumper.
                writeString(TSBDumperDetailLevel.ddlDebug,
                    getInternalObjectID(),
                    "SAMLCommon",
                    "SBXMLSAMLBind",
                    "TElSAMLBinding",
                    "DoXMLReceived",
                    StringConcatHelper
                        .concatTo("XML: ", xml, tempString, tempString));
        }

        TSBSAMLBindingXMLReceivedEvent event = FOnXMLReceived;
        if (event.method.method != null)
            event.invoke(this, response, xml);
    }

    /**
     * The codes are powers of two from 2 to 32. Code 1 maps to the empty string, and any other
     * value, such as 0 or 3, falls to the default and also yields an empty string.
     */
    public static String bindingToStr(short bnd) {
        switch (bnd) {
            case 2:
                return "urn:oasis:names:tc:SAML:2.0:bindings:SOAP";

            case 4:
                return "urn:oasis:names:tc:SAML:2.0:bindings:PAOS";

            case 8:
                return "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect";

            case 16:
                return "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST";

            case 1:
                return SBStrUtils.EmptyString;

            case 32:
                return "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Artifact";

            default:
                return "";
        }

    }
    
    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Accepts both the SAML 2.0 and 1.1 URNs for SOAP, PAOS, HTTP-Redirect and HTTP-POST, but only
     * the 2.0 URN for HTTP-Artifact; any other string, including an empty one, returns 1. Example:
     * the 1.1 SOAP URN gives 2, and bindingToStr(2) returns the 2.0 SOAP URN, so a round trip
     * turns 1.1 names into 2.0 ones.
     */
    public static short strToBinding(String bnd) {
        if (SBStrUtils.stringEquals(bnd, "urn:oasis:names:tc:SAML:2.0:bindings:SOAP")
            || SBStrUtils.stringEquals(bnd, "urn:oasis:names:tc:SAML:1.1:bindings:SOAP"))
            return 2;

        if (SBStrUtils.stringEquals(bnd, "urn:oasis:names:tc:SAML:2.0:bindings:PAOS")
            || SBStrUtils.stringEquals(bnd, "urn:oasis:names:tc:SAML:1.1:bindings:PAOS"))
            return 4;

        if (SBStrUtils.stringEquals(bnd, "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect") 
                || SBStrUtils.stringEquals(bnd, "urn:oasis:names:tc:SAML:1.1:bindings:HTTP-Redirect"))
            return 8;

        if (SBStrUtils.stringEquals(bnd, "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST") 
                || SBStrUtils.stringEquals(bnd, "urn:oasis:names:tc:SAML:1.1:bindings:HTTP-POST"))
            return 16;

        if (SBStrUtils.stringEquals(bnd, "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Artifact"))
            return 32;

        return 1;
    }

    public TElSAMLBinding() {
        super();
    }

    @Override
    public void Destroy() {
        super.Destroy();
    }

    /**
     * Throws in this class, so a subclass has to override it to name its binding.
     */
    public String getName() {
        throw new EElSAMLError("Not implemented");
    }

    /**
     * Returns a new event object filled from FOnXMLPrepared; the stored field is not handed out.
     */
    public TSBSAMLBindingXMLPreparedEvent getOnXMLPrepared() {
        TSBSAMLBindingXMLPreparedEvent event = new TSBSAMLBindingXMLPreparedEvent();
        FOnXMLPrepared.fpcDeepCopy(event);
        return event;
    }

    public TSBSAMLBindingXMLReceivedEvent getOnXMLReceived() {
        TSBSAMLBindingXMLReceivedEvent event = new TSBSAMLBindingXMLReceivedEvent();
        FOnXMLReceived.fpcDeepCopy(event);
        return event;
    }

    /**
     * Each load and save method from here down throws EElSAMLError in this base class.
     */
    public byte[] loadArtifact(String artifactID) {
        throw new EElSAMLError("Not implemented");
    }

    public String loadRequest(String relayState) {
        throw new EElSAMLError("Not implemented");
    }

    public String loadResponse(String relayState) {
        throw new EElSAMLError("Not implemented");
    }

    public String saveArtifact(byte[] artifact) {
        throw new EElSAMLError("Not implemented");
    }

    public String saveRequest(TElXMLDOMDocument document) {
        throw new EElSAMLError("Not implemented");
    }

    public String saveResponse(TElXMLDOMDocument document) {
        throw new EElSAMLError("Not implemented");
    }

    /**
     * Fills the existing field from value through fpcDeepCopy instead of replacing the reference.
     */
    public void setOnXMLPrepared(TSBSAMLBindingXMLPreparedEvent value) {
        value.fpcDeepCopy(FOnXMLPrepared);
    }

    public void setOnXMLReceived(TSBSAMLBindingXMLReceivedEvent value) {
        value.fpcDeepCopy(FOnXMLReceived);
    }

}

/*
 * Wraps a SAML protocol StatusMessage element as a single string, taken from and written to its
 * text content. loadFromXML checks the element name, clears state and reads the text; saveToXML
 * creates a new StatusMessage element in the protocol namespace and sets its text. assign copies
 * the string from another message, and clear, assign and Destroy pass the field through cleanup
 * first.
 */
package obnorix.SAMLCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElSAMLStatusMessageElement extends TElSAMLElement
{
    @Override
    public void Destroy() {
        cleanup();
        super.Destroy();
    }

    protected String FStatusMessage;
    /**
     * The one-element array lets releaseString hand back a replacement, which is stored back into
     * the field.
     */
    private void cleanup() {
        String[] tmpFStatusMessage = new String[1];
        ArrayHelper.init(tmpFStatusMessage, 0);
        tmpFStatusMessage[0] = FStatusMessage;
        SBUtils.releaseString(tmpFStatusMessage);
        FStatusMessage = tmpFStatusMessage[0];
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * The message field is not set here, so a new instance holds null until it is loaded, assigned
     * or set.
     */
    public TElSAMLStatusMessageElement() {
        super();
    }

    @Override
    public void assign(TElSAMLElement source) {
        // Only another message element can be copied, and the check runs before any state changes.
        if (!(source instanceof TElSAMLStatusMessageElement))
            throw new EElSAMLError("Invalid type cast");
        super.assign(source);
        cleanup();
        TElSAMLStatusMessageElement src = (TElSAMLStatusMessageElement) source;
        FStatusMessage = src.getStatusMessage();
    }

    @Override
    public void clear() {
        cleanup();
        super.clear();
    }

    public String getStatusMessage() {
        return FStatusMessage;
    }

    public void setStatusMessage(String value) {
        FStatusMessage = value;
    }

    @Override
    public void loadFromXML(TElXMLDOMElement element) {
        TElDumper dumper = SBDumper.Dumper;
        if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0) && (element != null)) {
            String[] tmpVar = new String[1];
            ArrayHelper.init(tmpVar, 0);
            tmpVar[0] = "";
            ArrayHelper.append(tmpVar,"Element: ", element.getInnerXML());
            dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLProtocol", 
                "TElSAMLStatusMessageElement", "LoadFromXML", tmpVar[0]);
        }
        if (element == null)
            throw new EElSAMLError(725003, "No XML element available.");
        // Only the local name is compared, so a StatusMessage from any namespace is accepted.
        if (ArrayHelper.compare(element.getLocalName(), "StatusMessage") != 0)
            throw new EElSAMLError(725009, "Invalid XML element.");
        clear();
        FXMLElement = element;
        // The whole text content of the element becomes the message, with no trimming or other
        // change made here.
        FStatusMessage = element.getTextContent();
    }

    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter) {
        TElDumper dumper = SBDumper.Dumper;
        if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0) && (document != null)) {
            String[] tmpVar = new String[1];
            ArrayHelper.init(tmpVar, 0);
            tmpVar[0] = "";
            ArrayHelper.append(tmpVar,"Document: ", document.getInnerXML());
            dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLProtocol", 
                "TElSAMLStatusMessageElement", "SaveToXML", tmpVar[0]);
        }
        TElXMLDOMElement result;
        result = SBXMLSAMLCore.createElementNS(document, "urn:oasis:names:tc:SAML:2.0:protocol", "StatusMessage");
        // The text is taken straight from the field, which is still null on an instance that was
        // never loaded, assigned or set.
        result.setTextContent(FStatusMessage);
        TElDumper dumper1 = SBDumper.Dumper;
        if ((dumper1 != null) && (dumper1.getLevel().fpcOrdinal() != 0)) {
            String[] tmpVar1 = new String[1];
            ArrayHelper.init(tmpVar1, 0);
            tmpVar1[0] = "";
            ArrayHelper.append(tmpVar1,"Result: ", result.getInnerXML());
            dumper1.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLProtocol", 
                "TElSAMLStatusMessageElement", "SaveToXML", tmpVar1[0]);
        }
        return result;
    }

}

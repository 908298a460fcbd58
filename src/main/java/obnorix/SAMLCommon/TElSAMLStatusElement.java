/*
 * Models the SAML protocol Status element as up to three owned parts: a required status code, an
 * optional status message and an optional status detail, each handled by its own element class.
 * loadFromXML finds those children by name in the protocol namespace and hands each one to a new
 * instance's loadFromXML. saveToXML asks each part that is present for its element and appends
 * them in code, message, detail order. assign makes deep copies through the parts' own assign
 * methods, and cleanup frees whatever parts are held, which clear, assign and Destroy all rely on.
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

public class TElSAMLStatusElement extends TElSAMLElement
{
    @Override
    public void Destroy() {
        cleanup();
        super.Destroy();
    }

    protected TElSAMLStatusCodeElement FStatusCode;
    protected TElSAMLStatusMessageElement FStatusMessage;
    protected TElSAMLStatusDetailElement FStatusDetail;
    /**
     * freeAndNil works on the holder slot, so each field is reassigned from it after the call; the
     * same one-element array serves all three parts in turn.
     */
    private void cleanup() {
        Object[] tmpobj = new Object[1];
        tmpobj[0] = FStatusCode;
        SBUtils.freeAndNil(tmpobj);
        FStatusCode = (TElSAMLStatusCodeElement) tmpobj[0];
        tmpobj[0] = FStatusMessage;
        SBUtils.freeAndNil(tmpobj);
        FStatusMessage = (TElSAMLStatusMessageElement) tmpobj[0];
        tmpobj[0] = FStatusDetail;
        SBUtils.freeAndNil(tmpobj);
        FStatusDetail = (TElSAMLStatusDetailElement) tmpobj[0];
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * All three parts start null, and saveToXML uses the status code without a null check, so a
     * code must be loaded, assigned or set before saving.
     */
    public TElSAMLStatusElement() {
        super();
    }

    @Override
    public void assign(TElSAMLElement source) {
        if (!(source instanceof TElSAMLStatusElement))
            throw new EElSAMLError("Invalid type cast");
        // The base state is copied before cleanup. Then each part the source has is duplicated
        // into a new instance, so the two objects never share parts, and parts missing in the
        // source are not created here.
        super.assign(source);
        cleanup();
        TElSAMLStatusElement src = (TElSAMLStatusElement) source;
        if (src.getStatusCode() != null) {
            FStatusCode = new TElSAMLStatusCodeElement();
            FStatusCode.assign(src.getStatusCode());
        }
        if (src.getStatusMessage() != null) {
            FStatusMessage = new TElSAMLStatusMessageElement();
            FStatusMessage.assign(src.getStatusMessage());
        }
        if (src.getStatusDetail() != null) {
            FStatusDetail = new TElSAMLStatusDetailElement();
            FStatusDetail.assign(src.getStatusDetail());
        }
    }

    @Override
    public void clear() {
        cleanup();
        super.clear();
    }

    public TElSAMLStatusCodeElement getStatusCode() {
        return FStatusCode;
    }

    public TElSAMLStatusMessageElement getStatusMessage() {
        return FStatusMessage;
    }

    public TElSAMLStatusDetailElement getStatusDetail() {
        return FStatusDetail;
    }

    /**
     * Setters store the reference as given; from then on the object is passed to freeAndNil by the
     * next clear, assign, load or Destroy of this element.
     */
    public void setStatusCode(TElSAMLStatusCodeElement value) {
        FStatusCode = value;
    }

    public void setStatusMessage(TElSAMLStatusMessageElement value) {
        FStatusMessage = value;
    }

    public void setStatusDetail(TElSAMLStatusDetailElement value) {
        FStatusDetail = value;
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
                "TElSAMLStatusElement", "LoadFromXML", tmpVar[0]);
        }
        // Only the local name Status is checked, not the namespace.
        if (element == null)
            throw new EElSAMLError(725003, "No XML element available.");
        if (ArrayHelper.compare(element.getLocalName(), "Status") != 0)
            throw new EElSAMLError(725009, "Invalid XML element.");
        clear();
        FXMLElement = element;
        // Children are searched by local name in the protocol namespace. A Status without a
        // StatusCode child is rejected with the same error as a wrongly named element, after clear
        // has already dropped the old parts.
        TElXMLDOMElement statusCodeElement = SBXMLSAMLCore.samlFindChildElement(element, "StatusCode", "urn:oasis:names:tc:SAML:2.0:protocol");
        if (statusCodeElement == null)
            throw new EElSAMLError(725009, "Invalid XML element.");
        FStatusCode = new TElSAMLStatusCodeElement();
        FStatusCode.loadFromXML(statusCodeElement);
        // Message and detail are optional and are created only when their child element is found.
        TElXMLDOMElement messageElement = SBXMLSAMLCore.samlFindChildElement(element, "StatusMessage", "urn:oasis:names:tc:SAML:2.0:protocol");
        if (messageElement != null) {
            FStatusMessage = new TElSAMLStatusMessageElement();
            FStatusMessage.loadFromXML(messageElement);
        }
        TElXMLDOMElement detailElement = SBXMLSAMLCore.samlFindChildElement(element, "StatusDetail", "urn:oasis:names:tc:SAML:2.0:protocol");
        if (detailElement != null) {
            FStatusDetail = new TElSAMLStatusDetailElement();
            FStatusDetail.loadFromXML(detailElement);
        }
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
                "TElSAMLStatusElement", "SaveToXML", tmpVar[0]);
        }
        TElXMLDOMElement result;
        result = SBXMLSAMLCore.createElementNS(document, "urn:oasis:names:tc:SAML:2.0:protocol", "Status");
        // The output order is fixed as code, message, detail, whatever order the parts were set or
        // loaded in.
        result.appendChild(FStatusCode.saveToXML(document, formatter));
        if (FStatusMessage != null)
            result.appendChild(FStatusMessage.saveToXML(document, formatter));
        if (FStatusDetail != null)
            result.appendChild(FStatusDetail.saveToXML(document, formatter));
        TElDumper dumper1 = SBDumper.Dumper;
        if ((dumper1 != null) && (dumper1.getLevel().fpcOrdinal() != 0)) {
            String[] tmpVar1 = new String[1];
            ArrayHelper.init(tmpVar1, 0);
            tmpVar1[0] = "";
            ArrayHelper.append(tmpVar1,"Result: ", result.getInnerXML());
            dumper1.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLProtocol", 
                "TElSAMLStatusElement", "SaveToXML", tmpVar1[0]);
        }
        return result;
    }

}

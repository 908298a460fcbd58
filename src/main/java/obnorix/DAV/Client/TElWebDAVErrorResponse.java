/*
 * Parsed form of one DAV:response element describing a failure, with its URL, status text, and
 * optional error and description texts. The parsing constructor fills the fields from direct DAV:
 * children. The no-argument constructor leaves every field null. Destroy resets all four fields to
 * empty strings.
 */
package obnorix.DAV.Client;

import app.crypto.support.DestructibleObject;

import obnorix.DAV.EElWebDAVClientError;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElWebDAVErrorResponse extends DestructibleObject {

    protected String FHref;
    protected String FStatus;
    protected String FError;
    protected String FDescription;

    /**
     * The node must be an element, or the cast throws. A missing href or status aborts with error
     * 178177; the href text is URL-decoded before storing. A missing error or responsedescription
     * child is not an error: that field simply stays null.
     */
    public TElWebDAVErrorResponse(TElXMLDOMNode node) {
        super();
        TElXMLDOMElement response = (TElXMLDOMElement) node;
        String Comment = "";
        TElXMLDOMElement item = SBXMLUtils.findChildElement(response, "href", "DAV:", Comment);
        if (item == null)
            throw new EElWebDAVClientError(178177, "Invalid XML structure");
        FHref = SBWebDAVClient.decodeXMLURL(item.getTextContent());
        item = SBXMLUtils.findChildElement(response, "status", "DAV:", Comment);
        if (item == null)
            throw new EElWebDAVClientError(178177, "Invalid XML structure");
        FStatus = item.getTextContent();
        item = SBXMLUtils.findChildElement(response, "error", "DAV:", Comment);
        if (item != null)
            FError = item.getTextContent();
        item = SBXMLUtils.findChildElement(response, "responsedescription", "DAV:", Comment);
        if (item != null)
            FDescription = item.getTextContent();
    }

    public TElWebDAVErrorResponse() {
        super();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public String getDescription() {
        return FDescription;
    }

    public String getError() {
        return FError;
    }

    public String getStatus() {
        return FStatus;
    }

    public String getURL() {
        return FHref;
    }

    /**
     * Fields are replaced by empty strings rather than null, so getters after Destroy return "".
     */
    @Override
    public void Destroy() {
        FHref = "";
        FStatus = "";
        FError = "";
        FDescription = "";
        super.Destroy();
    }

    static {
        fpc_init_typed_consts_helper();
    }
}

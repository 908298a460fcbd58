/*
 * Represents one stored access policy: an ID, a start and expiry time and a permission string.
 * loadFromXml fills it from a SignedIdentifier element, reset returns every field to its default,
 * and prepareID gives the policy a random ID when it has none.
 */
package obnorix.Cloud;

import app.crypto.support.ArrayHelper;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElAzureFileServiceSingleAccessPolicy extends TSBBaseObject {
    public TElAzureFileServiceSingleAccessPolicy() {
        super();
        // reset runs here so the dates start at OLE Automation date zero and the strings empty
        // rather than null.
        reset();
    }
    public final void loadFromXml(TElXMLDOMElement Element) {
        // The element must be named SignedIdentifier; any other name throws before the current
        // values are touched.
        if (SBStrUtils.compareStr(Element.getLocalName(), "SignedIdentifier") != 0) {
            throw new EElAzureFileServiceDataStorageError(129035, "Unexpected message");
        } 
        // Resetting first means a missing AccessPolicy node leaves both dates at date zero and the
        // permissions empty instead of keeping earlier values.
        reset();
        FID = SBAzureFileServiceDataStorage.getNodeText(Element.findNode("Id"));
        TElXMLDOMNode PolicyNode = Element.findNode("AccessPolicy");
        if (PolicyNode != null) {
            // Start and Expiry are URL-decoded before being parsed as ISO 8601 times.
            FStartTime = SBDateUtils.iso8601TimeToDateTime(SBEncoding.urlDecode(SBAzureFileServiceDataStorage.getNodeText(PolicyNode.findNode("Start")), false));
            FExpiryTime = SBDateUtils.iso8601TimeToDateTime(SBEncoding.urlDecode(SBAzureFileServiceDataStorage.getNodeText(PolicyNode.findNode("Expiry")), false));
            FPermissions = SBAzureFileServiceDataStorage.getNodeText(PolicyNode.findNode("Permission"));
        } 
    }
    // When no ID is set, builds one from 16 random bytes written as hex
    public final void prepareID() {
        byte[] Rand = new byte[0];
        // An ID that is already set is kept, so repeated calls do not change it.
        if (FID != null && !FID.isEmpty()) {
            return ;
        } 
        Rand = (byte[]) ArrayHelper.prepareArray(Rand, new byte[16], false, true);
        SBRandom.sbRndGenerate(Rand, 0, Rand != null ? Rand.length : 0);
        for (int I = 0; I <= ((Rand != null ? Rand.length : 0) - 1); I++) {
            String[] idHolder = new String[1];
            ArrayHelper.clearElement(idHolder, 0);
            // Each byte is masked to 0..255 and written as two hex digits appended to FID, so a
            // byte of -1 becomes 255 and the finished ID is 32 characters long.
            ArrayHelper.concatInto(idHolder[0] = FID, SBUtils.intToHex(Rand[I] & 0xFF, 2), idHolder);
            FID = idHolder[0];
        } 
    }
    public final void reset() {
        FID = "";
        FStartTime = SBDateUtils.dateTimeFromOADate(0);
        FExpiryTime = SBDateUtils.dateTimeFromOADate(0);
        FPermissions = "";
    }
    public String getID() {
        return FID;
    }
    public void setID(String value) {
        FID = value;
    }
    public Date getStartTime() {
        return FStartTime;
    }
    public void setStartTime(Date value) {
        FStartTime = value;
    }
    public Date getExpiryTime() {
        return FExpiryTime;
    }
    public void setExpiryTime(Date value) {
        FExpiryTime = value;
    }
    public String getPermissions() {
        return FPermissions;
    }
    public void setPermissions(String value) {
        FPermissions = value;
    }
    protected Date FExpiryTime;
    protected String FID;
    protected String FPermissions;
    protected Date FStartTime;
    static {
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper() {
    }
    @Override
    public void Destroy() {
        super.Destroy();
    }
}

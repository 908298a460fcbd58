/*
 * Describes a WebDAV principal, either a user or a group, by username, display name, address, URL,
 * alternate URIs and the URLs of the groups it belongs to. Membership is recorded as group URL
 * strings: addToGroup appends a group's URL and memberOf searches those strings. Both log their
 * arguments at debug level when the global dumper is active. The ETag is generated at construction
 * and can be replaced through setETag.
 */
package obnorix.DAV.Server;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.DAV.SBWebDAVCommon;

public class TElWebDAVPrincipal extends TSBBaseObject {
    protected String FUsername;

    protected String FDisplayName;

    protected String FAddress;

    protected String FURL;

    protected boolean FIsGroup;

    /**
     * Owned by the principal and freed in Destroy.
     */
    protected TElStringList FAlternateURISet = new TElStringList();

    /**
     * Holds group URLs rather than principal objects; addToGroup keeps the entries unique, and
     * Destroy frees the list.
     */
    protected TElStringList FGroups = new TElStringList();

    protected String FETag;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElWebDAVPrincipal() {
        super();

        FUsername = SBStrUtils.EmptyString;
        FDisplayName = SBStrUtils.EmptyString;
        FAddress = SBStrUtils.EmptyString;
        FURL = SBStrUtils.EmptyString;
        FIsGroup = false;
        // The ETag starts as a 20-character string from SBWebDAVCommon.generateRandomStr.
        FETag = SBWebDAVCommon.generateRandomStr(20);
    }

    public static void fpc_init_typed_consts_helper() {}

    /**
     * Releases the four string fields and frees both string lists before the base class is
     * destroyed; FETag is not released here.
     */
    @Override
    public void Destroy() {
        String[] displayNameRef = new String[1];
        ArrayHelper.initElement(displayNameRef, 0);
        displayNameRef[0] = FDisplayName;
        SBUtils.releaseString(displayNameRef);
        FDisplayName = displayNameRef[0];

        String[] urlRef = new String[1];
        ArrayHelper.initElement(urlRef, 0);
        urlRef[0] = FURL;
        SBUtils.releaseString(urlRef);
        FURL = urlRef[0];
        String[] usernameRef = new String[1];
        ArrayHelper.initElement(usernameRef, 0);
        usernameRef[0] = FUsername;
        SBUtils.releaseString(usernameRef);
        FUsername = usernameRef[0];
        String[] addressRef = new String[1];
        ArrayHelper.initElement(addressRef, 0);
        addressRef[0] = FAddress;
        SBUtils.releaseString(addressRef);
        FAddress = addressRef[0];
        Object[] alternateURISetRef = {FAlternateURISet};
        SBUtils.freeAndNil(alternateURISetRef);
        FAlternateURISet = (TElStringList) alternateURISetRef[0];
        Object[] groupsRef = {FGroups};
        SBUtils.freeAndNil(groupsRef);
        FGroups = (TElStringList) groupsRef[0];
        super.Destroy();
    }

    /**
     * Succeeds only when Group is flagged as a group and its URL is not already listed; otherwise
     * it returns false and changes nothing. Calling it twice with the same group returns true and
     * then false.
     */
    public final boolean addToGroup(TElWebDAVPrincipal Group) {
        boolean result;

        // Logging runs only when a dumper exists and its level ordinal is nonzero.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] isGroupMessage = new String[1];
            ArrayHelper.initElement(isGroupMessage, 0);
            isGroupMessage[0] = "";
            ArrayHelper.concat("Principal IsGroup: ", SBUtils.sbBoolToStr(Group.getIsGroup()), isGroupMessage);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVPrincipal", "AddToGroup", isGroupMessage[0]);
            String[] urlMessage = new String[1];
            ArrayHelper.initElement(urlMessage, 0);
            urlMessage[0] = "";
            ArrayHelper.concat("Principal URL: ", Group.getURL(), urlMessage);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVPrincipal", "AddToGroup", urlMessage[0]);
        }

        result = true;
        result = result && Group.getIsGroup();
        result = result && (getGroups().indexOf(Group.getURL()) < 0);
        if (result) {
            getGroups().add(Group.getURL());
        }
        return result;
    }

    public String getAddress() {
        return FAddress;
    }

    public TElStringList getAlternateURISet() {
        return FAlternateURISet;
    }

    public String getDisplayName() {
        return FDisplayName;
    }

    public String getETag() {
        return FETag;
    }

    public TElStringList getGroups() {
        return FGroups;
    }

    public boolean getIsGroup() {
        return FIsGroup;
    }

    public String getURL() {
        return FURL;
    }

    public String getUsername() {
        return FUsername;
    }

    /**
     * Checks only this principal's own list of group URLs, using stringEquals and stopping at the
     * first match; an empty list gives false.
     */
    public final boolean memberOf(String Group) {
        boolean result;
        int i;
        int j;

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] urlMessage = new String[1];
            ArrayHelper.initElement(urlMessage, 0);
            urlMessage[0] = "";
            ArrayHelper.concat("URL: ", Group, urlMessage);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVPrincipal", "MemberOf", urlMessage[0]);
        }

        result = false;
        for (i = 0, j = FGroups.getCount() - 1; i <= j; i++) {
            if (SBStrUtils.stringEquals(FGroups.getString(i), Group)) {
                result = true;
                break;
            }
        }
        return result;
    }

    public void setAddress(String value) {
        FAddress = value;
    }

    public void setDisplayName(String value) {
        FDisplayName = value;
    }

    public void setETag(String value) {
        FETag = value;
    }

    public void setIsGroup(boolean value) {
        FIsGroup = value;
    }

    public void setURL(String value) {
        FURL = value;
    }

    public void setUsername(String value) {
        FUsername = value;
    }
}

package obnorix.Cloud;
import support.ArrayHelper;

import java.util.Date;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBThreading;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElOAuth2Client;
import obnorix.Base.TElOAuth2Request;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBHTTPVersion;
import obnorix.Base.TSBOAuth2GrantType;
import obnorix.Base.TSBString;
import obnorix.HTTP.Client.TElHTTPSClient;
import obnorix.HTTP.Client.TSBHTTPKeepAlivePolicy;

/**
 * Data storage that reaches Dropbox through an HTTPS client. It authorizes with OAuth2 and keeps
 * the access token and its expiry between calls.
 */
public class TElDropboxDataStorage extends TElCustomDataStorage
{
    protected TElHTTPSClient FHttpClient;
    protected TElOAuth2Client FOAuth;
    protected String FAccessToken;
    protected Date FAccessTokenExpiresAt;
    protected String FClientID;
    protected String FClientSecret;
    protected String FRedirectUrl;

    public final void sharingUpdateFileMember(String aFile, String aUser, TSBDropboxObjectAccessLevel aLevel) {
        String userTag;

        // Debug output is written only when a dumper exists and its level ordinal is non-zero.
        if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concatTo("Identifier: ", aFile, msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingUpdateFileMember", msg[0]);
            String[] msg1 = new String[1];
            ArrayHelper.initStrings(msg1, 0);
            msg1[0] = "";
            ArrayHelper.concatTo("User: ", aUser, msg1);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingUpdateFileMember", msg1[0]);
            String[] msg2 = new String[1];
            ArrayHelper.initStrings(msg2, 0);
            msg2[0] = "";
            ArrayHelper.concatTo("AccessLevel: ", SBStrUtils.intToStr(aLevel.fpcOrdinal()), msg2);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingUpdateFileMember", msg2[0]);
        }

        TElJsonObject reqJson;
        reqJson = new TElJsonObject();
        try {
            // Only file IDs starting with "id:" are accepted. A path fails with 129030 before any
            // request is sent.
            if (!(SBStrUtils.stringStartsWith(aFile, "id:"))) {
                throw new EElDropboxDataStorageError(129030, "File ID expected");
            }
            reqJson.setStringValue("file", aFile);
            TElJsonObject userJson;
            userJson = new TElJsonObject();
            try {
                // A "dbid:" prefix selects dropbox_id. Otherwise, a match for '@' (char 64) at
                // index 1 or later selects email, and every other value, including an ID without
                // the prefix, is sent as dropbox_id.
                if ((SBStrUtils.stringStartsWith(aUser, "dbid:"))) {
                    userTag = "dropbox_id";
                }
                else if (SBStrUtils.stringIndexOf(aUser, (char) 64) >= 1) {
                    userTag = "email";
                }
                else {
                    userTag = "dropbox_id";
                }
                // The ".tag" value also names the field that holds the user, so for an email
                // member the JSON contains .tag "email" and email set to the address.
                userJson.setStringValue(".tag", userTag);
                userJson.setStringValue(userTag, aUser);
                reqJson.setObject("member", userJson);
            } finally {
                SBUtils.freeAndNil(new Object[] {userJson});
            }
            reqJson.setStringValue("access_level", SBDropboxDataStorage.objectAccessLevelToStr(aLevel));
            TElJsonEntity resp;
            resp = performPost("https://api.dropboxapi.com/2/sharing/update_file_member", reqJson, "application/json", 200, true);
            // The response body is not used, so it is released as soon as the post returns.
            SBUtils.freeAndNil(new Object[] {resp});
        } finally {
            SBUtils.freeAndNil(new Object[] {reqJson});
        }
    }

    public final void sharingUpdateFolderMember(String aSharedFolder, String aUser, TSBDropboxObjectAccessLevel aLevel) {
        String userTag;

        if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concatTo("SharedFolderID: ", aSharedFolder, msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingUpdateFolderMember", msg[0]);
            String[] msg1 = new String[1];
            ArrayHelper.initStrings(msg1, 0);
            msg1[0] = "";
            ArrayHelper.concatTo("User: ", aUser, msg1);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingUpdateFolderMember", msg1[0]);
            String[] msg2 = new String[1];
            ArrayHelper.initStrings(msg2, 0);
            msg2[0] = "";
            ArrayHelper.concatTo("AccessLevel: ", SBStrUtils.intToStr(aLevel.fpcOrdinal()), msg2);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingUpdateFolderMember", msg2[0]);
        }

        TElJsonObject reqJson;
        reqJson = new TElJsonObject();
        try {
            reqJson.setStringValue("shared_folder_id", aSharedFolder);
            TElJsonObject userJson;
            userJson = new TElJsonObject();
            try {
                // The user is classified the same way as in sharingUpdateFileMember, but no ID
                // prefix is required for the shared folder.
                if ((SBStrUtils.stringStartsWith(aUser, "dbid:"))) {
                    userTag = "dropbox_id";
                }
                else if (SBStrUtils.stringIndexOf(aUser, (char) 64) >= 1) {
                    userTag = "email";
                }
                else {
                    userTag = "dropbox_id";
                }
                userJson.setStringValue(".tag", userTag);
                userJson.setStringValue(userTag, aUser);
                reqJson.setObject("member", userJson);
            } finally {
                SBUtils.freeAndNil(new Object[] {userJson});
            }
            reqJson.setStringValue("access_level", SBDropboxDataStorage.objectAccessLevelToStr(aLevel));
            TElJsonEntity resp;
            resp = performPost("https://api.dropboxapi.com/2/sharing/update_folder_member", reqJson, "application/json", 200, true);
            SBUtils.freeAndNil(new Object[] {resp});
        } finally {
            SBUtils.freeAndNil(new Object[] {reqJson});
        }
    }

    public final void sharingUpdateFolderPolicy(String aSharedFolder, TSBDropboxObjectUserPolicy aUsersPolicy, TSBDropboxACLUpdatePolicy aACLPolicy, TSBDropboxSharedLinkPolicy aSharedLinkPolicy) {
        if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concatTo("SharedFolderID: ", aSharedFolder, msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingUpdateFolderPolicy", msg[0]);
            String[] msg1 = new String[1];
            ArrayHelper.initStrings(msg1, 0);
            msg1[0] = "";
            ArrayHelper.concatTo("UserPolicy: ", SBStrUtils.intToStr(aUsersPolicy.fpcOrdinal()), msg1);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingUpdateFolderPolicy", msg1[0]);
            String[] msg2 = new String[1];
            ArrayHelper.initStrings(msg2, 0);
            msg2[0] = "";
            ArrayHelper.concatTo("AclUpdatePolicy: ", SBStrUtils.intToStr(aACLPolicy.fpcOrdinal()), msg2);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingUpdateFolderPolicy", msg2[0]);
            String[] msg3 = new String[1];
            ArrayHelper.initStrings(msg3, 0);
            msg3[0] = "";
            ArrayHelper.concatTo("SharedLinkPolicy: ", SBStrUtils.intToStr(aSharedLinkPolicy.fpcOrdinal()), msg3);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingUpdateFolderPolicy", msg3[0]);
        }

        TElJsonObject reqJson;
        reqJson = new TElJsonObject();
        try {
            reqJson.setStringValue("shared_folder_id", aSharedFolder);
            reqJson.setStringValue("member_policy", SBDropboxDataStorage.objectUserPolicyToStr(aUsersPolicy));
            reqJson.setStringValue("acl_update_policy", SBDropboxDataStorage.aclUpdatePolicyToStr(aACLPolicy));
            reqJson.setStringValue("shared_link_policy", SBDropboxDataStorage.sharedLinkPolicyToStr(aSharedLinkPolicy));
            TElJsonEntity resp;
            resp = performPost("https://api.dropboxapi.com/2/sharing/update_folder_policy", reqJson, "application/json", 200, false);
            SBUtils.freeAndNil(new Object[] {resp});
        } finally {
            SBUtils.freeAndNil(new Object[] {reqJson});
        }
    }

    /**
     * Returns an empty string when the stored token is accepted. Otherwise, it returns the
     * authorization URL of a freshly configured OAuth2 client.
     */
    public final String startAuthorization() {
        String result;
        result = SBStrUtils.EmptyString;
        // freeAndNil clears the array slot, and copying the slot back sets the field to null. This
        // frees any previous OAuth client before its replacement is built.
        Object[] oauthHolder = {FOAuth};
        SBUtils.freeAndNil(oauthHolder);
        FOAuth = (TElOAuth2Client) oauthHolder[0];
        checkTransport();
        // These transport settings are applied before both the token probe and the new
        // authorization flow.
        FHttpClient.setMaxRedirections(3);
        FHttpClient.setKeepAlivePolicy(TSBHTTPKeepAlivePolicy.kapPreferKeepAlive);
        FHttpClient.setHTTPVersion(TSBHTTPVersion.hvHTTP11);
        // A stored token is reused only when it is non-empty and either has no expiry set or
        // expires later than the current UTC time. Otherwise, the code goes straight to a new
        // authorization flow.
        if (!(SBStrUtils.stringIsEmpty(FAccessToken)) && (SBDateUtils.isEmptyDateTime(FAccessTokenExpiresAt) || SBDateUtils.dateTimeBefore(SBDateUtils.dateTimeUtcNow(), FAccessTokenExpiresAt))) {
            FHttpClient.getRequestParameters().setPassword(FAccessToken);
            FHttpClient.setUseOAuth2(true);
            try {
                // This call checks that the stored token still works. On success, the method
                // returns an empty string, which means no authorization URL is needed. Only
                // EElDropboxServerError starts a new authorization; any other exception reaches
                // the caller.
                refreshSpaceUsage();
                return result;
            }
            catch(EElDropboxServerError e) {
                if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                    SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "StartAuthorization", e);
                }

                // the stored token was rejected: release it and fall back to a new authorization
                String[] token = new String[1];
                ArrayHelper.initStrings(token, 0);
                token[0] = FAccessToken;
                SBUtils.releaseString(token);
                FAccessToken = token[0];
                // Clearing the expiry together with the token keeps the pair consistent, so the
                // next call starts the full flow instead of trying the rejected token again.
                FAccessTokenExpiresAt = SBDateUtils.emptyDateTime();
            }
        }
        // These two settings remove the token that was set for the probe, so requests made during
        // the new flow do not send the rejected token.
        FHttpClient.setUseOAuth2(false);
        FHttpClient.getRequestParameters().setPassword(SBStrUtils.EmptyString);
        FOAuth = new TElOAuth2Client();
        FOAuth.setAuthURL("https://www.dropbox.com/oauth2/authorize");
        FOAuth.setClientID(FClientID);
        FOAuth.setClientSecret(FClientSecret);
        FOAuth.setGrantType(TSBOAuth2GrantType.oauthAuthorizationCode);
        if (!(SBStrUtils.stringIsEmpty(FRedirectUrl))) {
            FOAuth.setRedirectURL(FRedirectUrl);
        }
        else {
            // This default redirect is used only when no redirect URL has been configured.
            FOAuth.setRedirectURL("https://www.dropbox.com/1/oauth2/redirect_receiver");
        }
        FOAuth.setTokenURL("https://api.dropboxapi.com/oauth2/token");
        FOAuth.setUseURLParams(false);
        TElOAuth2Request req;
        req = FOAuth.start();
        // The URL is read before the request object is freed, because req is not used after this
        // point.
        result = req.getURL();
        SBUtils.freeAndNil(new Object[] {req});
        return result;
    }

    public final void transferSharedFolderOwnership(String aSharedFolder, String aNewOwner) {
        sharingTransferFolder(aSharedFolder, aNewOwner);
    }

    public final void unmountFolder(String aSharedFolder) {
        sharingUnmountFolder(aSharedFolder);
    }

    public final void unshareFile(String aFile) {
        sharingUnshareFile(aFile);
    }

    /**
     * Shared-folder unsharing may finish as a background job. In that case, this method blocks
     * until the job completes or the async timeout expires.
     */
    public final void unshareFolder(String aSharedFolder, boolean aLeaveACopy) {
        TSBString jobID;
        TSBString jobState;
        int tick;

        jobID = new TSBString();
        jobState = new TSBString();

        sharingUnshareFolder(aSharedFolder, aLeaveACopy, jobID);
        // An empty job ID means the server returned no job to wait for, so the method returns
        // without polling.
        if (SBUtils.getLength(jobID) > 0) {
            // The start tick is taken once, so the timeout covers the whole polling loop rather
            // than a single status check.
            tick = (int) SBDateUtils.getTickCount();
            while (!(sharingCheckShareJobStatus(TSBString.assign(jobID), jobState))) {
                SBThreading.sleep(SBDropboxDataStorage.SB_ASYNC_WAITING_SLEEP_PERIOD);
                // elapsed ticks are compared as unsigned values
                if ((getAsyncOperationTimeout() > 0) && (Integer.compareUnsigned(getAsyncOperationTimeout(), SBDateUtils.tickDiff(tick, (int) SBDateUtils.getTickCount())) < 0)) {
                    throw new EElDropboxDataStorageError(129087, "Operation timeout");
                }
            }
        }
    }

    public final void updateFileUser(String aFile, String aUser, TSBDropboxObjectAccessLevel aLevel) {
        sharingUpdateFileMember(aFile, aUser, aLevel);
    }

    public final void updateFolderPolicy(String aSharedFolder, TSBDropboxObjectUserPolicy aUsersPolicy, TSBDropboxACLUpdatePolicy aACLPolicy, TSBDropboxSharedLinkPolicy aSharedLinkPolicy) {
        sharingUpdateFolderPolicy(aSharedFolder, aUsersPolicy, aACLPolicy, aSharedLinkPolicy);
    }

    public final void updateFolderUser(String aSharedFolder, String aUser, TSBDropboxObjectAccessLevel aLevel) {
        sharingUpdateFolderMember(aSharedFolder, aUser, aLevel);
    }

    /**
     * Loads account details for the given ID, or for the current account when the ID is empty, and
     * returns the filled object.
     */
    public final TElDropboxAccountInfo usersGetAccount(String aAccountID, TElDropboxAccountInfo aAccountInfo) {
        TElJsonObject reqJson;
        TElJsonEntity resp;

        if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concatTo("AccountID: ", aAccountID, msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "UsersGetAccount", msg[0]);
        }

        // An empty account ID asks for the current account instead of calling get_account.
        if (!(SBStrUtils.stringIsEmpty(aAccountID))) {
            reqJson = new TElJsonObject();
            try {
                reqJson.setStringValue("account_id", aAccountID);
                resp = performPost("https://api.dropboxapi.com/2/users/get_account", reqJson, "application/json", 200, false);
                try {
                    if ((resp instanceof TElJsonObject)) {
                        // A caller-supplied object is filled in place. Otherwise, a new object is
                        // created and passed to the caller, and it is freed if loading fails so
                        // that a partly loaded object is never returned.
                        if (aAccountInfo != null) {
                            aAccountInfo.load((TElJsonObject) resp);
                        }
                        else {
                            aAccountInfo = new TElDropboxAccountInfo(this);
                            try {
                                aAccountInfo.load((TElJsonObject) resp);
                            } catch (Throwable e) {
                                SBUtils.freeAndNil(new Object[] {aAccountInfo});
                                throw e;
                            }
                        }
                    }
                    else {
                        // Any response that is not a JSON object is rejected with 129060, so
                        // aAccountInfo is always set when the logging below runs.
                        throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
                    }
                } finally {
                    SBUtils.freeAndNil(new Object[] {resp});
                }
            } finally {
                SBUtils.freeAndNil(new Object[] {reqJson});
            }
            if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                String[] msg = new String[1];
                ArrayHelper.initStrings(msg, 0);
                msg[0] = "";
                ArrayHelper.concatTo("Result AccountID: ", aAccountInfo.getAccountID(), msg);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "UsersGetAccount", msg[0]);
                String[] msg1 = new String[1];
                ArrayHelper.initStrings(msg1, 0);
                msg1[0] = "";
                ArrayHelper.concatTo("Result DisplayName: ", aAccountInfo.getDisplayName(), msg1);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "UsersGetAccount", msg1[0]);
                String[] msg2 = new String[1];
                ArrayHelper.initStrings(msg2, 0);
                msg2[0] = "";
                ArrayHelper.concatTo("Result TeamID: ", aAccountInfo.getTeamID(), msg2);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "UsersGetAccount", msg2[0]);
            }
        }
        else {
            aAccountInfo = usersGetCurrentAccount(aAccountInfo);
        }
        return aAccountInfo;
    }

}

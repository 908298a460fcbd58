package obnorix.Cloud;

import java.util.Date;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTP.Client.TElHTTPSClient;
import support.StringHelper;

// Data storage backed by the Box cloud storage API.
public class TElBoxDataStorage extends TElCustomDataStorage {
    protected String FAccessToken = SBStrUtils.EmptyString;
    protected Date FAccessTokenExpiresAt = SBDateUtils.emptyDateTime();
    protected String FClientID;
    protected String FClientSecret;
    protected TElHTTPSClient FHttpClient;
    protected String FRedirectURL;
    protected String FRefreshToken;
    protected boolean FUseETags;
    protected TElBoxGroups FGroups;
    protected TElBoxUsers FUsers;

    /**
     * Promotes a stored version to be the file's current one by POSTing {"type": "file_version",
     * "id": versionId} to the file's /versions/current path. Only status 201 counts as success.
     * Any other status, along with the parsed body, is passed to raiseServerError.
     */
    public final TElJsonObject fileVersionPromote(String fileId, String versionId) {
        // Debug tracing runs only when a dumper is installed and its level ordinal is non-zero, so
        // these messages cost nothing when tracing is off.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String objectId = getInternalObjectID();
            String[] message = new String[1];
            StringHelper.initArray(message, 0);
            message[0] = "";
            StringHelper.concatTo("FileId: ", fileId, message);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, objectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileVersionPromote", message[0]);
            objectId = getInternalObjectID();
            message = new String[1];
            StringHelper.initArray(message, 0);
            message[0] = "";
            StringHelper.concatTo("VersionId: ", versionId, message);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, objectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileVersionPromote", message[0]);
        }

        String url = fileComposeUrl(fileId, "/versions/current", SBStrUtils.EmptyString, false);
        String[] pathRef = new String[1];
        StringHelper.initArray(pathRef, 0);
        pathRef[0] = "/versions/current";
        SBUtils.releaseString(pathRef);

        TElJsonObject result = null;

        int statusCode;
        // An empty eTag is sent, so the promotion is not made conditional on the file's current
        // state.
        String eTag = SBStrUtils.EmptyString;

        TElJsonObject request = new TElJsonObject();
        try {
            request.setStringValue("type", "file_version");
            request.setStringValue("id", versionId);

            TElJsonObject[] resultRef = new TElJsonObject[1];
            // The response body comes back through resultRef because performPost returns the HTTP
            // status code.
            statusCode = performPost(url, eTag, request, false, resultRef);
            result = resultRef[0];
            if (statusCode != 201) {
                TElJsonObject[] resultRef2 = new TElJsonObject[1];
                resultRef2[0] = result;
                raiseServerError(statusCode, resultRef2);
                result = resultRef2[0];
            }
        } finally {
            // The request object and the URL are released here so that this also happens when
            // performPost or raiseServerError throws.
            Object[] reqRef = new Object[1];
            reqRef[0] = request;
            SBUtils.freeAndNil(reqRef);
            request = (TElJsonObject) reqRef[0];
            String[] urlRef = new String[1];
            StringHelper.initArray(urlRef, 0);
            urlRef[0] = url;
            SBUtils.releaseString(urlRef);
        }

        // The result is logged only when one is present, because getText is called on it.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null) {
            String objectId = getInternalObjectID();
            String[] message = new String[1];
            StringHelper.initArray(message, 0);
            message[0] = "";
            StringHelper.concatTo("Result: ", result.getText(), message);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, objectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileVersionPromote", message[0]);
        }

        return result;
    }

    public final String folderComposeUrl(String folderId, String additionalPath, String fields) {
        String result;

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String objectId = getInternalObjectID();
            String[] message = new String[1];
            StringHelper.initArray(message, 0);
            message[0] = "";
            StringHelper.concatTo("FolderId: ", folderId, message);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, objectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FolderComposeUrl", message[0]);
            objectId = getInternalObjectID();
            message = new String[1];
            StringHelper.initArray(message, 0);
            message[0] = "";
            StringHelper.concatTo("AdditionalPath: ", additionalPath, message);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, objectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FolderComposeUrl", message[0]);
            objectId = getInternalObjectID();
            message = new String[1];
            StringHelper.initArray(message, 0);
            message[0] = "";
            StringHelper.concatTo("Fields: ", fields, message);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, objectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FolderComposeUrl", message[0]);
        }

        StringBuilder urlBuilder = new StringBuilder("https://api.box.com/2.0/folders");
        // An empty folderId leaves the bare collection path, which is the target for creating a
        // folder.
        if (!SBStrUtils.stringIsEmpty(folderId)) {
            urlBuilder.append('/');
            urlBuilder.append(folderId);
        }
        if (!SBStrUtils.stringIsEmpty(additionalPath)) {
            // additionalPath is appended as given, so it must start with its own '/'.
            urlBuilder.append(additionalPath);
        }
        urlBuilder.append('?');
        if (!SBStrUtils.stringIsEmpty(fields)) {
            urlBuilder.append("fields=");
            // fields is URL-encoded because it is placed in the query string and may contain
            // commas or other reserved characters.
            urlBuilder.append(SBEncoding.urlEncode(fields));
            urlBuilder.append('&');
        }
        result = urlBuilder.toString();
        Object[] sbRef = new Object[1];
        sbRef[0] = urlBuilder;
        SBUtils.freeAndNil(sbRef);
        urlBuilder = (StringBuilder) sbRef[0];

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String objectId = getInternalObjectID();
            String[] message = new String[1];
            StringHelper.initArray(message, 0);
            message[0] = "";
            StringHelper.concatTo("Result: ", result, message);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, objectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FolderComposeUrl", message[0]);
        }

        return result;
    }

    /**
     * Delegates to objectCopy, passing true as the final argument. The other arguments are
     * forwarded unchanged.
     */
    public final TElJsonObject folderCopy(String folderId, String eTag, String newParentId, String newName, String fields) {
        return objectCopy(folderId, eTag, newParentId, newName, fields, true);
    }

    /**
     * Creates a folder named name under parentId. The JSON body is {"name": name, "parent": {"id":
     * parentId}}, and only status 201 counts as success.
     */
    public final TElJsonObject folderCreate(String parentId, String name) {
        TElJsonObject result = null;

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String objectId = getInternalObjectID();
            String[] message = new String[1];
            StringHelper.initArray(message, 0);
            message[0] = "";
            StringHelper.concatTo("ParentId: ", parentId, message);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, objectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FolderCreate", message[0]);
            objectId = getInternalObjectID();
            message = new String[1];
            StringHelper.initArray(message, 0);
            message[0] = "";
            StringHelper.concatTo("Name: ", name, message);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, objectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FolderCreate", message[0]);
        }

        int statusCode;
        TElJsonObject request = new TElJsonObject();
        try {
            request.setStringValue("name", name);

            TElJsonObject parent = new TElJsonObject();
            parent.setStringValue("id", parentId);
            request.setValue("parent", parent);

            String fields = SBStrUtils.EmptyString;
            String url = folderComposeUrl(fields, fields, fields);
            String eTag = SBStrUtils.EmptyString;

            TElJsonObject[] resultRef = new TElJsonObject[1];
            statusCode = performPost(url, eTag, request, false, resultRef);
            result = resultRef[0];

            if (statusCode != 201) {
                TElJsonObject[] resultRef2 = new TElJsonObject[1];
                resultRef2[0] = result;
                raiseServerError(statusCode, resultRef2);
                result = resultRef2[0];
            }
            String[] urlRef = new String[1];
            StringHelper.initArray(urlRef, 0);
            urlRef[0] = url;
            SBUtils.releaseString(urlRef);
        } finally {
            Object[] reqRef = new Object[1];
            reqRef[0] = request;
            SBUtils.freeAndNil(reqRef);
            request = (TElJsonObject) reqRef[0];
        }

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null) {
            String objectId = getInternalObjectID();
            String[] message = new String[1];
            StringHelper.initArray(message, 0);
            message[0] = "";
            StringHelper.concatTo("Result: ", result.getText(), message);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, objectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FolderCreate", message[0]);
        }

        return result;
    }

    /**
     * Deletes a folder and expects status 204. Any other status is handed to raiseServerError. A
     * non-empty eTag is passed on to performDelete with the request.
     */
    public final void folderDelete(String folderId, String eTag, boolean recursive) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String objectId = getInternalObjectID();
            String[] message = new String[1];
            StringHelper.initArray(message, 0);
            message[0] = "";
            StringHelper.concatTo("FolderId: ", folderId, message);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, objectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FolderDelete", message[0]);
            objectId = getInternalObjectID();
            message = new String[1];
            StringHelper.initArray(message, 0);
            message[0] = "";
            StringHelper.concatTo("ETag: ", eTag, message);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, objectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FolderDelete", message[0]);
            objectId = getInternalObjectID();
            message = new String[1];
            StringHelper.initArray(message, 0);
            message[0] = "";
            StringHelper.concatTo("Recursive: ", SBUtils.sbBoolToStr(recursive), message);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, objectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FolderDelete", message[0]);
        }

        String fields = SBStrUtils.EmptyString;
        String url = folderComposeUrl(folderId, fields, fields);
        // This relies on folderComposeUrl leaving a trailing '?' or '&'. It turns
        // ".../folders/123?" into ".../folders/123?recursive=true".
        if (recursive) {
            String[] urlRef = new String[1];
            StringHelper.initArray(urlRef, 0);
            urlRef[0] = url;
            String[] parts = new String[4];
            StringHelper.initArray(parts, 0);
            parts[0] = url;
            parts[1] = "recursive";
            parts[2] = "=";
            parts[3] = "true";
            StringHelper.concatArrayTo(urlRef, parts);
            url = urlRef[0];
        }

        int statusCode;
        TElJsonObject[] resultRef = new TElJsonObject[1];
        statusCode = performDelete(url, eTag, true, resultRef);
        TElJsonObject result = resultRef[0];

        String[] urlRef = new String[1];
        StringHelper.initArray(urlRef, 0);
        urlRef[0] = url;
        SBUtils.releaseString(urlRef);

        if (statusCode != 204) {
            TElJsonObject[] resultRef2 = new TElJsonObject[1];
            resultRef2[0] = result;
            raiseServerError(statusCode, resultRef2);
            result = resultRef2[0];
        }
        // The response object from a delete is never returned, so it is freed here.
        Object[] resultRef3 = new Object[1];
        resultRef3[0] = result;
        SBUtils.freeAndNil(resultRef3);
        result = (TElJsonObject) resultRef3[0];
    }

    public final TElJsonObject folderGet(String folderId, String eTag, String fields, boolean useETag, TElBoxDataStorageObject metadata) {
        return objectGet(folderId, eTag, fields, true, useETag, metadata);
    }

    /**
     * Lists the items of a folder. An offset or limit of 0 leaves that parameter out of the query.
     * Other values, including negative ones, are sent as given. For example, offset 100 and limit
     * 50 append "offset=100&limit=50" to ".../folders/123/items?". Only status 200 counts as
     * success.
     */
    public final TElJsonObject folderList(String folderId, String fields, int offset, int limit) {
        TElJsonObject result = null;

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String objectId = getInternalObjectID();
            String[] message = new String[1];
            StringHelper.initArray(message, 0);
            message[0] = "";
            StringHelper.concatTo("FolderId: ", folderId, message);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, objectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FolderList", message[0]);
            objectId = getInternalObjectID();
            message = new String[1];
            StringHelper.initArray(message, 0);
            message[0] = "";
            StringHelper.concatTo("Fields: ", fields, message);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, objectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FolderList", message[0]);
            objectId = getInternalObjectID();
            message = new String[1];
            StringHelper.initArray(message, 0);
            message[0] = "";
            StringHelper.concatTo("Offset: ", SBStrUtils.intToStr(offset), message);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, objectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FolderList", message[0]);
            objectId = getInternalObjectID();
            message = new String[1];
            StringHelper.initArray(message, 0);
            message[0] = "";
            StringHelper.concatTo("Limit: ", SBStrUtils.intToStr(limit), message);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, objectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FolderList", message[0]);
        }

        String url = folderComposeUrl(folderId, "/items", fields);

        StringBuilder sb = new StringBuilder(url);
        // offset is followed by '&' so that limit can come right after it. When only offset is
        // set, the URL keeps a trailing '&'.
        if (offset != 0) {
            sb.append("offset=");
            sb.append(Integer.valueOf(offset).toString());
            sb.append('&');
        }
        if (limit != 0) {
            sb.append("limit=");
            sb.append(Integer.valueOf(limit).toString());
        }
        url = sb.toString();
        Object[] sbRef = new Object[1];
        sbRef[0] = sb;
        SBUtils.freeAndNil(sbRef);
        sb = (StringBuilder) sbRef[0];

        String eTag = SBStrUtils.EmptyString;
        int statusCode;
        TElJsonObject[] resultRef = new TElJsonObject[1];
        // No eTag is sent, so the listing is always fetched in full rather than made conditional.
        statusCode = performGet(url, eTag, false, resultRef);
        result = resultRef[0];

        if (statusCode != 200) {
            TElJsonObject[] resultRef2 = new TElJsonObject[1];
            resultRef2[0] = result;
            raiseServerError(statusCode, resultRef2);
            result = resultRef2[0];
        }

        String[] urlRef = new String[1];
        StringHelper.initArray(urlRef, 0);
        urlRef[0] = url;
        SBUtils.releaseString(urlRef);

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null) {
            String objectId = getInternalObjectID();
            String[] message = new String[1];
            StringHelper.initArray(message, 0);
            message[0] = "";
            StringHelper.concatTo("Result: ", result.getText(), message);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, objectId, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FolderList", message[0]);
        }

        return result;
    }

    public final void folderPurge(String folderId, String eTag) {
        objectPurge(folderId, eTag, true);
    }

    public final TElJsonObject folderRestore(String folderId, String newName, String newParentId, TElBoxDataStorageObject metadata) {
        return objectRestore(folderId, newName, newParentId, true, metadata);
    }

    public final TElJsonObject folderUpdate(String folderId, String eTag, String fields, TElJsonObject request, TElBoxDataStorageObject metadata) {
        return objectUpdate(folderId, eTag, fields, true, request, metadata);
    }

    /**
     * Returns the token as stored. Its expiry is not checked here.
     */
    public String getAccessToken() {
        return FAccessToken;
    }

    /**
     * Starts out as an empty date-time value until a token expiry has been set.
     */
    public Date getAccessTokenExpiration() {
        return FAccessTokenExpiresAt;
    }

    /**
     * Fetches the account of the user the token belongs to via the "me" user id. Returns null when
     * userGet yields no metadata.
     */
    public final TElBoxUser getAccountInfo() {
        String fields = SBStrUtils.EmptyString;
        TElBoxUser result = null;

        TElJsonObject metadata = userGet("me", fields, null);
        if (metadata != null) {
            result = new TElBoxUser(this);
            try {
                // After a successful load, the JSON metadata is freed. The returned user owns no
                // reference to it through this method.
                result.load(metadata, false);
                Object[] metadataRef = new Object[1];
                metadataRef[0] = metadata;
                SBUtils.freeAndNil(metadataRef);
                metadata = (TElJsonObject) metadataRef[0];
            } catch (Throwable ex) {
                Object[] userRef = new Object[1];
                userRef[0] = result;
                SBUtils.freeAndNil(userRef);
                Object[] metadataRef = new Object[1];
                metadataRef[0] = metadata;
                SBUtils.freeAndNil(metadataRef);
                throw ex;
            }
        }

        return result;
    }

    public String getClientID() {
        return FClientID;
    }

    public String getClientSecret() {
        return FClientSecret;
    }

    public TElBoxGroups getGroups() {
        return FGroups;
    }

    public TElHTTPSClient getHTTPClient() {
        return FHttpClient;
    }

    public String getRedirectURL() {
        return FRedirectURL;
    }

    public String getRefreshToken() {
        return FRefreshToken;
    }

    public boolean getUseETags() {
        return FUseETags;
    }

    public TElBoxUsers getUsers() {
        return FUsers;
    }
}

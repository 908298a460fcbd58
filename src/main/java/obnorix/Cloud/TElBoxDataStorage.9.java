package obnorix.Cloud;

import support.ArrayHelper;

import java.util.Date;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElOAuth2Client;
import obnorix.Base.TElOAuth2Request;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTP.Client.TElHTTPSClient;

public class TElBoxDataStorage extends TElCustomDataStorage {

    protected String FAccessToken = SBStrUtils.EmptyString;
    protected Date FAccessTokenExpiresAt = SBDateUtils.emptyDateTime();
    protected TElHTTPSClient FHttpClient;
    protected TElMemoryStream FHttpOutput;
    protected TElOAuth2Client FOAuth;
    protected String FRefreshToken;

    // Authorization
    public final void completeAuthorization(String authorizationCode) {
        try {
            byte[] result = new byte[0];
            TElDumper dumper = SBDumper.Dumper;
            // Logging runs only when a dumper exists and its level is non-zero.
            if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
                // the code is a credential, so only a marker goes to the log
                String[] text = new String[1];
                ArrayHelper.initStrings(text, 0);
                text[0] = "";
                ArrayHelper.concat("AuthorizationCode: ", "(hidden)", text);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CompleteAuthorization", text[0]);
            }
            // FOAuth is released once authorization completes. A repeated call without a new start
            // therefore fails here rather than reusing old state.
            if (FOAuth ==  null) {
                throw new EElBoxDataStorageError(0x1F820, "Authorization not started; call StartAuthorization() method first");
            }
            if (SBStrUtils.stringIsEmpty(authorizationCode)) {
                throw new EElBoxDataStorageError(0x1F822, "Authorization code must not be empty");
            }

            checkTransport();

            TElOAuth2Request lvOAuthResponse = new TElOAuth2Request();
            try {
                TElStringList lvHeader = new TElStringList();
                try {
                    String[] line = new String[1];
                    ArrayHelper.initStrings(line, 0);
                    line[0] = "";
                    String[] parts = new String[3];
                    ArrayHelper.initStrings(parts, 0);
                    // Builds the request line passed to the OAuth client, for example "GET
                    // /?code=abc HTTP/1.1" for the code "abc". The code is URL-encoded, so
                    // reserved characters cannot split the query.
                    parts[0] = "GET /?code=";
                    parts[1] = SBEncoding.urlEncode(authorizationCode);
                    parts[2] = " HTTP/1.1";
                    ArrayHelper.concatAll(line, parts);
                    lvHeader.add(line[0]);
                    Object[] request = {lvOAuthResponse};
                    SBUtils.freeAndNil(request);
                    lvOAuthResponse = (TElOAuth2Request) request[0];
                    lvOAuthResponse =
                            FOAuth.process(lvHeader, SBUtils.emptyArray());
                } finally {
                    Object[] header = {lvHeader};
                    SBUtils.freeAndNil(header);
                }

                FHttpClient.getRequestParameters().getCustomHeaders().assign(lvOAuthResponse.getHeader());
                // The response is read from FHttpOutput after the post, so leftovers from an
                // earlier request must be removed first.
                SBStreams.streamClear(FHttpOutput);
                try {
                    FHttpClient.post(lvOAuthResponse.getURL(), lvOAuthResponse.getBody());
                } finally {
                    // The OAuth headers are cleared even when the post fails, so they never carry
                    // over into later requests on the shared client.
                    FHttpClient.getRequestParameters().getCustomHeaders().clear();
                }

                // Sizes the buffer to the received byte count. An empty reply leaves it empty and
                // skips the copy below.
                byte[] lvResponse = (byte[]) ArrayHelper.resize(result, new byte[(int) SBStreams.streamSize(FHttpOutput)], false, true);
                if ((lvResponse !=  null) && (lvResponse.length > 0)) {
                    FHttpOutput.setPosition(0);
                    byte[][] copy = new byte[1][];
                    ArrayHelper.initByteArrays(copy, 0);
                    copy[0] = lvResponse;
                    SBStreams.streamRead(FHttpOutput, copy, 0, lvResponse.length);
                    lvResponse = copy[0];
                    // The token response is cleared from the shared stream once copied.
                    SBStreams.streamClear(FHttpOutput);
                }

                // verifying response
                Object[] request = {lvOAuthResponse};
                SBUtils.freeAndNil(request);
                lvOAuthResponse = (TElOAuth2Request) request[0];
                lvOAuthResponse =  FOAuth.process(FHttpClient.getResponseHeaders(), lvResponse);
                // A non-null result from this second process() call is treated as a failed
                // exchange. Only a null result lets the token fields below be read.
                if (lvOAuthResponse !=  null) {
                    throw new EElBoxDataStorageError(0x1F81C, "Authorization failed");
                } else {
                    byte[][] data = new byte[1][];
                    ArrayHelper.initByteArrays(data, 0);
                    data[0] = lvResponse;
                    SBUtils.releaseArray(data);
                }

            } finally {
                Object[] response = {lvOAuthResponse};
                SBUtils.freeAndNil(response);
            }

            // Setting authorization information
            FAccessToken = FOAuth.getAccessToken();
            FAccessTokenExpiresAt = FOAuth.getExpiresAt();
            FRefreshToken = FOAuth.getRefreshToken();

            // preparing for the further work
            FHttpClient.getRequestParameters().setPassword(FAccessToken);
            FHttpClient.setUseOAuth2(true);
            Object[] client = {FOAuth};
            SBUtils.freeAndNil(client);
            FOAuth = (TElOAuth2Client) client[0];
        } catch (Throwable e) {
            // Any throwable, checked ones included, leaves through rethrow$.
            throw rethrow$(e);
        }
    }


    // Creates a data object from JSONObject
    public final TElBoxDataStorageObject createDataObject(TElJsonObject data) {
        TElBoxDataStorageObject result;
        TElDumper dumper = SBDumper.Dumper;
        // A null data is skipped only in logging. The lookup below still dereferences it.
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0 && data != null) {
            String[] text = new String[1];
            ArrayHelper.initStrings(text, 0);
            text[0] = "";
            ArrayHelper.concat("Data: ", data.getText(), text);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CreateDataObject", text[0]);
        }
        result = null;
        // A missing or unknown "type" yields null, so callers must handle a null object.
        String type = data.getStringValue("type", SBStrUtils.EmptyString);
        if (SBStrUtils.stringEquals(type, "folder")) {
            result = new TElBoxFolder(this);
        } else if (SBStrUtils.stringEquals(type, "file")) {
            result = new TElBoxFile(this);
        }
        dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            if (result ==  null) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CreateDataObject", "Result: NULL");
            } else {
                String[] idText = new String[1];
                ArrayHelper.initStrings(idText, 0);
                idText[0] = "";
                ArrayHelper.concat("Result ID: ", result.getID(), idText);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CreateDataObject", idText[0]);
                String[] descriptionText = new String[1];
                ArrayHelper.initStrings(descriptionText, 0);
                descriptionText[0] = "";
                ArrayHelper.concat("Result Description: ", result.getDescription(), descriptionText);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CreateDataObject", descriptionText[0]);
                String[] parentText = new String[1];
                ArrayHelper.initStrings(parentText, 0);
                parentText[0] = "";
                ArrayHelper.concat("Result ParentID: ", result.getParentID(), parentText);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CreateDataObject", parentText[0]);
            }
        }
        return result;
    }


    // Returns true if a specific feature is supported by data storage backend.
    @Override
    public boolean dsIsFeatureSupported(TSBDSDataStorageFeature feature) {
        // Matches on enum ordinals. Reordering or inserting members of TSBDSDataStorageFeature
        // changes which features report as supported.
        switch(feature.fpcOrdinal()) {
        case 0:
        case 1:
        case 4:
        case 5:
        case 6:
        case 7:
            return true;
            default:
                break;
        }
        return false;
    }

    // Composes a file URL
    public final String fileComposeUrl(String fileId, String additionalPath, String fields, boolean isUpload) {
        String url = null;
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            String[] idText = new String[1];
            ArrayHelper.initStrings(idText, 0);
            idText[0] = "";
            ArrayHelper.concat("FileId: ", fileId, idText);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileComposeUrl", idText[0]);
            String[] pathText = new String[1];
            ArrayHelper.initStrings(pathText, 0);
            pathText[0] = "";
            ArrayHelper.concat("AdditionalPath: ", additionalPath, pathText);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileComposeUrl", pathText[0]);
            String[] fieldsText = new String[1];
            ArrayHelper.initStrings(fieldsText, 0);
            fieldsText[0] = "";
            ArrayHelper.concat("Fields: ", fields, fieldsText);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileComposeUrl", fieldsText[0]);
            String[] uploadText = new String[1];
            ArrayHelper.initStrings(uploadText, 0);
            uploadText[0] = "";
            ArrayHelper.concat("isUpload: ", SBUtils.sbBoolToStr(isUpload), uploadText);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileComposeUrl", uploadText[0]);
        }
        // Uploads go to a separate host. All other file calls use the API host.
        StringBuilder builder = 
                isUpload ? new StringBuilder("https://upload.box.com/api/2.0/files") : new StringBuilder("https://api.box.com/2.0/files");
        if (!SBStrUtils.stringIsEmpty(fileId)) {
            builder.append((char)('/'));
            builder.append(fileId);
        }
        // additionalPath is appended verbatim, so it must start with '/' and be encoded already.
        if (!SBStrUtils.stringIsEmpty(additionalPath)) {
            builder.append(additionalPath);
        }

        builder.append((char)('?'));
        if (!SBStrUtils.stringIsEmpty(fields)) {
            builder.append("fields=");
            builder.append(SBEncoding.urlEncode(fields));
            builder.append((char)('&'));
        }
        url = builder.toString();
        Object[] os = {builder};
        SBUtils.freeAndNil(os);

        dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            String[] text = new String[1];
            ArrayHelper.initStrings(text, 0);
            text[0] = "";
            ArrayHelper.concat("Result: ", url, text);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileComposeUrl", text[0]);
        }
        return url;
    }

    // Copies a file from one folder to another
    public final TElJsonObject fileCopy(String fileId, String newName, String destinationFolderId, String fields, String etag) {
        return objectCopy(fileId, newName, destinationFolderId, fields, etag, false);
    }

    // Deletes a file
    public final void fileDelete(String fileId, String etag) {
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            String[] idText = new String[1];
            ArrayHelper.initStrings(idText, 0);
            idText[0] = "";
            ArrayHelper.concat("FileId: ", fileId, idText);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileDelete", idText[0]);
            String[] etagText = new String[1];
            ArrayHelper.initStrings(etagText, 0);
            etagText[0] = "";
            ArrayHelper.concat("ETag: ", etag, etagText);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileDelete", etagText[0]);
        }
        // An empty id would make the URL address the whole files collection rather than one file.
        if (SBStrUtils.stringIsEmpty(fileId)) {
            throw new EElBoxDataStorageError(0x1F806, "Invalid operation parameter(s)");
        } else {
            String url = fileComposeUrl(fileId, SBStrUtils.EmptyString, SBStrUtils.EmptyString, false);
            TElJsonObject[] lvResult = new TElJsonObject[1];
            // Passes the ETag so the server can refuse the delete if the file has changed.
            int lvResultCode = performDelete(url, etag, true, lvResult);
            String[] urlText = new String[1];
            ArrayHelper.initStrings(urlText, 0);
            urlText[0] = url;
            SBUtils.releaseString(urlText);
            // Only 204 counts as success. Any other status, 200 included, is passed to
            // raiseServerError.
            if (lvResultCode != 204) {
                raiseServerError(lvResultCode, lvResult);
            }
            SBUtils.freeAndNil(lvResult);
            return;
        }
    }

    // Gets a file info.
    public final TElJsonObject fileGet(String fileId, String etag, String fields, boolean contents, TElBoxDataStorageObject output) {
        return objectGet(fileId, etag, fields, false, contents, output);
    }

    // Purges a file
    public final void filePurge(String fileId, String etag) {
        objectPurge(fileId, etag, false);
    }

    // Restores a file
    public final TElJsonObject fileRestore(String fileId, String newName, String fields, TElBoxDataStorageObject output) {
        return objectRestore(fileId, newName, fields, false, output);
    }

    // Deletes a file version
    public final void fileVersionDelete(String fileId, String versionId, String etag) {
        String url;
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            String[] idText = new String[1];
            ArrayHelper.initStrings(idText, 0);
            idText[0] = "";
            ArrayHelper.concat("FileId: ", fileId, idText);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileVersionDelete", idText[0]);
            String[] versionText = new String[1];
            ArrayHelper.initStrings(versionText, 0);
            versionText[0] = "";
            ArrayHelper.concat("VersionId: ", versionId, versionText);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileVersionDelete", versionText[0]);
            String[] etagText = new String[1];
            ArrayHelper.initStrings(etagText, 0);
            etagText[0] = "";
            ArrayHelper.concat("ETag: ", etag, etagText);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileVersionDelete", etagText[0]);
        }
        String[] pathText = new String[1];
        ArrayHelper.initStrings(pathText, 0);
        pathText[0] = "";
        ArrayHelper.concat("/versions/", versionId, pathText);
        String path = pathText[0];
        url = fileComposeUrl(fileId, path, SBStrUtils.EmptyString, false);
        String[] pathRelease = new String[1];
        ArrayHelper.initStrings(pathRelease, 0);
        pathRelease[0] = path;
        SBUtils.releaseString(pathRelease);
        TElJsonObject[] lvResult = new TElJsonObject[1];
        int lvResultCode = performDelete(url, etag, true, lvResult);
        String[] urlText = new String[1];
        ArrayHelper.initStrings(urlText, 0);
        urlText[0] = url;
        SBUtils.releaseString(urlText);
        // As with fileDelete, only 204 is accepted as success.
        if (lvResultCode != 204) {
            raiseServerError(lvResultCode, lvResult);
        }
        SBUtils.freeAndNil(lvResult);
        
    }

    // Gets the file versions.
    public final TElJsonObject fileVersionList(String fileId) {
        TElJsonObject result = null;
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            String[] idText = new String[1];
            ArrayHelper.initStrings(idText, 0);
            idText[0] = "";
            ArrayHelper.concat("FileId: ", fileId, idText);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileVersionList", idText[0]);
        }
        String lvUrl = fileComposeUrl(fileId, "/versions", SBStrUtils.EmptyString, false);
        String headers = SBStrUtils.EmptyString;
        TElJsonObject[] lvResult = new TElJsonObject[1];
        int retval = performGet(lvUrl, headers, false, lvResult);
        // Only 200 returns the parsed list directly. Other statuses go through raiseServerError
        // first.
        if (retval == 200) {
            result = lvResult[0];
        } else {
            raiseServerError(retval, lvResult);
            result = lvResult[0];
        }
        String[] urlText = new String[1];
        ArrayHelper.initStrings(urlText, 0);
        urlText[0] = lvUrl;
        SBUtils.releaseString(urlText);
        dumper = SBDumper.Dumper;
        // The result is logged only when one was produced.
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0 && result !=  null) {
            String[] text = new String[1];
            ArrayHelper.initStrings(text, 0);
            text[0] = "";
            ArrayHelper.concat("Result: ", result.getText(), text);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileVersionList", text[0]);
        }
        return result;
    }
}

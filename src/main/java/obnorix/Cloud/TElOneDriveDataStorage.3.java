package obnorix.Cloud;

import support.ArrayHelper;

import java.util.Date;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElOAuth2Client;
import obnorix.Base.TElOAuth2Request;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTP.Client.TElHTTPSClient;

public class TElOneDriveDataStorage extends TElCustomDataStorage {
    protected TElOneDriveDrive FDefaultDrive;
    protected TSBOneDriveDrivesUsage FUseCompanyDrives;
    protected TSBOneDriveDrivesUsage FUseGroupsDrives;
    protected TSBOneDriveDrivesUsage FUseUserDrives;
    protected String FAccessToken = SBStrUtils.EmptyString;
    protected Date FAccessTokenExpiresAt = SBDateUtils.emptyDateTime();
    protected String FClientId;
    /**
     * The chained assignment also initialises FClientId, which is declared just above without an
     * initialiser.
     */
    protected String FClientSecret = FClientId = SBStrUtils.EmptyString;
    protected TElStringList FDrives = new TElStringList();
    protected TElHTTPSClient FHttpClient;
    protected TElMemoryStream FHttpOutput;
    protected TElOAuth2Client FOAuth;
    protected boolean FReadOnly;
    protected String FRedirectUrl;
    protected String FRefreshToken;
    /**
     * This fetches item metadata for a name under parentFolder and builds the matching storage
     * object. parentFolder must not be null, because its drive ID and ID are used to compose the
     * URL.
     */
    public final TElOneDriveDataStorageObject acquireObject(final TElOneDriveFolder parentFolder, final String name) {
        // Debug dump
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            if (parentFolder != null) {
                String[] driveIdLine = new String[1];
                ArrayHelper.initStrings(driveIdLine, 0);
                driveIdLine[0] = "";
                ArrayHelper.concat("Parent DriveID: ", parentFolder.getDriveID(), driveIdLine);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "AcquireObject", driveIdLine[0]);
                String[] idLine = new String[1];
                ArrayHelper.initStrings(idLine, 0);
                idLine[0] = "";
                ArrayHelper.concat("Parent ID: ", parentFolder.getID(), idLine);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "AcquireObject", idLine[0]);
            }
            String[] nameLine = new String[1];
            ArrayHelper.initStrings(nameLine, 0);
            nameLine[0] = "";
            ArrayHelper.concat("Name: ", name, nameLine);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "AcquireObject", nameLine[0]);
        }
        final String effectiveName;
        // A name without a leading slash gets ":/" and one with it gets ":", so the suffix always
        // starts with exactly one slash after the colon. For example, "a.txt" and "/a.txt" both
        // become ":/a.txt".
        if (!SBStrUtils.stringStartsWith(name, "/")) {
            String[] nameParts = new String[1];
            ArrayHelper.initStrings(nameParts, 0);
            nameParts[0] = "";
            ArrayHelper.concat(":/", name, nameParts);
            effectiveName = nameParts[0];
        } else {
            String[] nameParts = new String[1];
            ArrayHelper.initStrings(nameParts, 0);
            nameParts[0] = "";
            ArrayHelper.concat(":", name, nameParts);
            effectiveName = nameParts[0];
        }
        String requestUrl = driveItemComposeUrl(parentFolder.getDriveID(), parentFolder.getID(), effectiveName);
        String[] releasedName = new String[1];
        ArrayHelper.initStrings(releasedName, 0);
        releasedName[0] = effectiveName;
        SBUtils.releaseString(releasedName);
        TElJsonObject jsonObject;
        TElOneDriveDataStorageObject removed;
        // The try block starts only after performGet returns, so jsonObject is freed only once the
        // request has produced it.
        dsStartOperation(TSBDataStorageOperation.dsoReadInfo);
        jsonObject = performGet(requestUrl, 200, false);
        try {
            dsFinishOperation(TSBDataStorageOperation.dsoReadInfo);
            String[] releasedUrl = new String[1];
            ArrayHelper.initStrings(releasedUrl, 0);
            releasedUrl[0] = requestUrl;
            SBUtils.releaseString(releasedUrl);
            // The object may be null, and it is then returned as null. If load throws, the new
            // object is freed before the exception is rethrown, so no partly loaded object
            // escapes.
            removed = createDataObject(parentFolder.getDriveID(), jsonObject);
            try {
                if (removed != null) {
                    removed.load(jsonObject, false);
                }
            } catch (java.lang.Throwable $t) {
                Object[] os = {removed};
                SBUtils.freeAndNil(os);
                removed = (TElOneDriveDataStorageObject) os[0];
                throw $t;
            }
        } finally {
            // jsonObject is freed on every path once load has run.
            Object[] os = {jsonObject};
            SBUtils.freeAndNil(os);
            jsonObject = (TElJsonObject) os[0];
        }
        return removed;
    }

    /**
     * By default only user drives are used and overwriting is allowed. An HTTP client must be
     * assigned before any request, or checkTransport raises 129039.
     */
    public TElOneDriveDataStorage() {
        this.FEmbeddedMetadataMode = true;
        this.FHttpClient = null;
        this.FHttpOutput = null;
        this.FOAuth = null;
        this.FOverwrite = true;
        this.FReadOnly = false;
        this.FRefreshToken = this.FRedirectUrl = SBStrUtils.EmptyString;
        this.FUseCompanyDrives = this.FUseGroupsDrives = TSBOneDriveDrivesUsage.oduNone;
        this.FUseUserDrives = TSBOneDriveDrivesUsage.oduDefault;
    }

    @Override
    public void Destroy() {
        // closeSession runs first and detaches the output stream from FHttpClient before the
        // stream is freed.
        closeSession();
        // The client is detached here too, so it holds no reference to FHttpOutput once it is
        // freed below.
        if (this.FHttpClient != null) this.FHttpClient.setOutputStream(null);;
        Object[] outputHolder = {this.FHttpOutput};
        SBUtils.freeAndNil(outputHolder);
        this.FHttpOutput = (TElMemoryStream) outputHolder[0];
        Object[] oauthHolder = {this.FOAuth};
        SBUtils.freeAndNil(oauthHolder);
        this.FOAuth = (TElOAuth2Client) oauthHolder[0];
        Object[] drivesHolder = {this.FDrives};
        SBUtils.freeAndNil(drivesHolder);
        this.FDrives = (TElStringList) drivesHolder[0];
        // The access token and client credentials are released before the base destructor runs.
        String[] accessToken = new String[1];
        ArrayHelper.initStrings(accessToken, 0);
        accessToken[0] = this.FAccessToken;
        SBUtils.releaseString(accessToken);
        this.FAccessToken = accessToken[0];
        String[] clientId = new String[1];
        ArrayHelper.initStrings(clientId, 0);
        clientId[0] = this.FClientId;
        SBUtils.releaseString(clientId);
        this.FClientId = clientId[0];
        String[] clientSecret = new String[1];
        ArrayHelper.initStrings(clientSecret, 0);
        clientSecret[0] = this.FClientSecret;
        SBUtils.releaseString(clientSecret);
        this.FClientSecret = clientSecret[0];
        super.Destroy();
    }

    public final void cancelUpload(final TElOneDriveFile file) {
        // Debug dump
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && file != null) {
            String[] driveIdLine = new String[1];
            ArrayHelper.initStrings(driveIdLine, 0);
            driveIdLine[0] = "";
            ArrayHelper.concat("Obj DriveID: ", file.getDriveID(), driveIdLine);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CancelUpload", driveIdLine[0]);
            String[] idLine = new String[1];
            ArrayHelper.initStrings(idLine, 0);
            idLine[0] = "";
            ArrayHelper.concat("Obj ID: ", file.getID(), idLine);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CancelUpload", idLine[0]);
            String[] urlLine = new String[1];
            ArrayHelper.initStrings(urlLine, 0);
            urlLine[0] = "";
            ArrayHelper.concat("Obj FUploadSessionUrl: ", file.FUploadSessionUrl, urlLine);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CancelUpload", urlLine[0]);
        }
        // A server error from deleting the session is ignored, so the local session URL is still
        // released. Any other exception propagates and leaves FUploadSessionUrl set.
        try {
            performDelete(file.FUploadSessionUrl, 204);
        } catch (EElOneDriveServerError e) {
            // no-op
        }
        String[] sessionUrl = new String[1];
        ArrayHelper.initStrings(sessionUrl, 0);
        sessionUrl[0] = file.FUploadSessionUrl;
        SBUtils.releaseString(sessionUrl);
        file.FUploadSessionUrl = sessionUrl[0];
    }

    public final void checkAccessToken() {
        // An empty expiry time means no expiry is known, and the token is never renewed here. Both
        // failure paths raise code 129085.
        if (!SBDateUtils.isEmptyDateTime(this.FAccessTokenExpiresAt)) {
            if (SBDateUtils.dateTimeAfter(SBDateUtils.dateTimeUtcNow(), this.FAccessTokenExpiresAt)) {
                if (SBStrUtils.stringIsEmpty(this.FRefreshToken)) {
                    throw new EElOneDriveDataStorageError(129085, "No refresh token available to renew the access token as it has expired at %s", SBDateUtils.dateTimeToString(this.FAccessTokenExpiresAt));
                }
                // The expired token is discarded before startAuthorization runs. A non-empty
                // result from that call is treated as an error.
                String[] accessToken = new String[1];
                ArrayHelper.initStrings(accessToken, 0);
                accessToken[0] = this.FAccessToken;
                SBUtils.releaseString(accessToken);
                this.FAccessToken = accessToken[0];
                final String err = startAuthorization();
                if (!SBStrUtils.stringIsEmpty(err)) {
                    throw new EElOneDriveDataStorageError(129085, "Failed to refresh the access token as it has expired at %s", SBDateUtils.dateTimeToString(this.FAccessTokenExpiresAt));
                }
                String[] releasedErr = new String[1];
                ArrayHelper.initStrings(releasedErr, 0);
                releasedErr[0] = err;
                SBUtils.releaseString(releasedErr);
            }
        }
    }

    public final void checkODataContext(final TElJsonObject value, final String expectedContext) {
        // Debug dump
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            if (value != null) {
                String[] dataLine = new String[1];
                ArrayHelper.initStrings(dataLine, 0);
                dataLine[0] = "";
                ArrayHelper.concat("Data: ", value.getText(), dataLine);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CheckODataContext", dataLine[0]);
            }
            String[] contextLine = new String[1];
            ArrayHelper.initStrings(contextLine, 0);
            contextLine[0] = "";
            ArrayHelper.concat("ExpectedContext: ", expectedContext, contextLine);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CheckODataContext", contextLine[0]);
        }
        final String actualContext = value.getStringValue("@odata.context");
        // A missing or empty "@odata.context" is accepted. Only a present context that differs,
        // ignoring case, raises 129069. The value must not be null, because it is dereferenced
        // above.
        if (!SBStrUtils.stringIsEmpty(actualContext) && !SBStrUtils.stringEquals(actualContext, expectedContext, true)) {
            throw new EElOneDriveDataStorageError(129069, "Invalid context specified for the object: %s (expected: %s)", actualContext, expectedContext);
        }
    }

    public final boolean checkODataType(final TElJsonObject value, final String expectedType) {
        boolean result;
        // Debug dump
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            if (value != null) {
                String[] dataLine = new String[1];
                ArrayHelper.initStrings(dataLine, 0);
                dataLine[0] = "";
                ArrayHelper.concat("Data: ", value.getText(), dataLine);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CheckODataType", dataLine[0]);
            }
            String[] typeLine = new String[1];
            ArrayHelper.initStrings(typeLine, 0);
            typeLine[0] = "";
            ArrayHelper.concat("ExpectedType: ", expectedType, typeLine);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CheckODataType", typeLine[0]);
        }
        final String actualType = value.getStringValue("@odata.type");
        // The type is compared ignoring case. A mismatch returns false rather than throwing.
        result = SBStrUtils.stringEquals(actualType, expectedType, true);
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] resultLine = new String[1];
            ArrayHelper.initStrings(resultLine, 0);
            resultLine[0] = "";
            ArrayHelper.concat("Result: ", SBUtils.sbBoolToStr(result), resultLine);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CheckODataType", resultLine[0]);
        }
        return result;
    }

    public final void checkTransport() {
        if (this.FHttpClient == null) {
            throw new EElOneDriveDataStorageError(129039, "The property TElOneDriveDataStorage.HTTPClient does not point to a transport component");
        }
        // A stream already attached by the caller is left untouched. Only the storage's own
        // FHttpOutput is cleared before reuse.
        if (this.FHttpClient.getOutputStream() != null) {
            if (this.FHttpClient.getOutputStream() == this.FHttpOutput) {
                SBStreams.streamClear(this.FHttpOutput);
            }
        } else {
            // FHttpOutput is created lazily and attached only when the client has no output
            // stream.
            if (this.FHttpOutput == null) this.FHttpOutput = new TElMemoryStream();;
            this.FHttpClient.setOutputStream(this.FHttpOutput);
        }
    }

    public final void clearDrives() {
        // FDefaultDrive is dropped before the drives it may refer to are freed.
        this.FDefaultDrive = null;
        for (int i = 0, count = this.FDrives.getCount(); i < count; i++) {
            TElOneDriveDrive drive = (TElOneDriveDrive) this.FDrives.getObject(i);
            // Each slot is emptied before its drive is freed, so the list never holds a freed
            // object. clear() then removes the names.
            this.FDrives.setObject(i, null);
            Object[] os = {drive};
            SBUtils.freeAndNil(os);
        }
        this.FDrives.clear();
    }

    public final void closeSession() {
        clearDrives();
        // The output stream is detached before the client is closed and FHttpOutput is freed.
        if (this.FHttpClient != null) {this.FHttpClient.setOutputStream(null);this.FHttpClient.close(false);};
        Object[] oauthHolder = {this.FOAuth};
        SBUtils.freeAndNil(oauthHolder);
        this.FOAuth = (TElOAuth2Client) oauthHolder[0];
        Object[] outputHolder = {this.FHttpOutput};
        SBUtils.freeAndNil(outputHolder);
        this.FHttpOutput = (TElMemoryStream) outputHolder[0];
        // Only the access token and its expiry are reset, and FRefreshToken is kept.
        this.FAccessToken = SBStrUtils.EmptyString;
        this.FAccessTokenExpiresAt = SBDateUtils.emptyDateTime();
    }

    public final void completeAuthorization(final String code) {
        try {
            byte[] authorizationCode;
            authorizationCode = new byte[0];

            // startAuthorization must have created FOAuth first. An empty code is rejected with
            // 129058.
            if (FOAuth == null) {
                throw new EElOneDriveDataStorageError(129056, "Authorization not started; call StartAuthorization() method first");
            }
            if (SBStrUtils.stringIsEmpty(code)) {
                throw new EElOneDriveDataStorageError(129058, "Authorization code could not be empty");
            }

            TElOAuth2Request requestOut = new TElOAuth2Request();
            TElOAuth2Request responseIn = null;

            try {
                TElStringList requestStrings = new TElStringList();
                try {
                    String[] requestLine = new String[1];
                    ArrayHelper.initStrings(requestLine, 0);
                    requestLine[0] = "";
                    // This builds a redirect-style request line for FOAuth.process. For example,
                    // code "abc" gives "GET /?code=abc HTTP/1.1".
                    String[] requestLineParts = new String[3];
                    ArrayHelper.initStrings(requestLineParts, 0);
                    requestLineParts[0] = "GET /?code=";
                    requestLineParts[1] = SBEncoding.urlEncode(code);
                    requestLineParts[2] = " HTTP/1.1";
                    ArrayHelper.concatArray(requestLine, requestLineParts);
                    requestStrings.add(requestLine[0]);
                    // The placeholder request is freed and replaced by the one FOAuth.process
                    // returns.
                    Object[] initialRequest = {requestOut};
                    SBUtils.freeAndNil(initialRequest);
                    requestOut = (TElOAuth2Request) initialRequest[0];
                    requestOut = FOAuth.process(requestStrings, SBUtils.emptyArray());
                } finally {
                    Object[] stringsHolder = {requestStrings};
                    SBUtils.freeAndNil(stringsHolder);
                }

                // The OAuth request headers apply only to this post. The finally block clears them
                // so that later requests on the shared client do not carry them.
                FHttpClient.getRequestParameters().getCustomHeaders().assign(requestOut.getHeader());
                SBStreams.streamClear(FHttpOutput);
                try {
                    FHttpClient.post(requestOut.getURL(), requestOut.getBody());
                } finally {
                    FHttpClient.getRequestParameters().getCustomHeaders().clear();
                }

                // The buffer is sized from the whole HTTP response body that was written into
                // FHttpOutput. An empty body leaves a zero-length array, and the read and clear
                // below are then skipped.
                authorizationCode = (byte[]) ArrayHelper.setLength(authorizationCode, new byte[(int) SBStreams.streamSize(FHttpOutput)], false, true);
                if ((authorizationCode != null) && authorizationCode.length > 0) {
                    FHttpOutput.setPosition(0L);
                    byte[][] readBuffer = new byte[1][];
                    ArrayHelper.initByteArrays(readBuffer, 0);
                    readBuffer[0] = authorizationCode;
                    SBStreams.streamRead(FHttpOutput, readBuffer, 0, authorizationCode != null ? authorizationCode.length : 0);
                    authorizationCode = readBuffer[0];
                    SBStreams.streamClear(FHttpOutput);
                }

                Object[] sentRequest = {requestOut};
                SBUtils.freeAndNil(sentRequest);
                requestOut = (TElOAuth2Request) sentRequest[0];
                // The response headers and body go back to FOAuth for processing.
                responseIn = FOAuth.process(FHttpClient.getResponseHeaders(), authorizationCode);
                if (responseIn != null) {
                    throw new EElOneDriveDataStorageError(129052, "Authorization failed");
                }

                byte[][] releasedCode = new byte[1][];
                ArrayHelper.initByteArrays(releasedCode, 0);
                releasedCode[0] = authorizationCode;
                SBUtils.releaseArray(releasedCode);
            } finally {
                Object[] requestHolder = {requestOut};
                SBUtils.freeAndNil(requestHolder);
                Object[] responseHolder = {responseIn};
                SBUtils.freeAndNil(responseHolder);
            }

            // The tokens must be copied out before FOAuth is freed below. The access token becomes
            // the client password with UseOAuth2 on, so later requests use it.
            FAccessToken = FOAuth.getAccessToken();
            FAccessTokenExpiresAt = FOAuth.getExpiresAt();
            FRefreshToken = FOAuth.getRefreshToken();

            FHttpClient.getRequestParameters().setPassword(FAccessToken);
            FHttpClient.setUseOAuth2(true);
            Object[] oauthHolder = {FOAuth};
            SBUtils.freeAndNil(oauthHolder);
            FOAuth = (TElOAuth2Client) oauthHolder[0];
            // Drives are reloaded once the new access token is in place.
            refreshDrives();
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }
}

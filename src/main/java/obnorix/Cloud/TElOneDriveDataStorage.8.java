package obnorix.Cloud;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBJSON;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTP.Client.TElHTTPSClient;

/**
 * <p>Provides access to the user&apos;s OneDrive storage.</p>
 */
public class TElOneDriveDataStorage extends TElCustomDataStorage {
    protected TElHTTPSClient FHttpClient;
    protected TElMemoryStream FHttpOutput;

    /**
     * Only items under "value" that are JSON objects, get a data object, and load cleanly are
     * added to result. The data argument must not be null.
     */
    public final void loadItems(String driveId, TElJsonObject data, TElDataStorageObjectList result) {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "LoadItems", "DriveId: " + driveId);
            if (data != null)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "LoadItems", "Data: " + data.getText());
        }

        // A missing "value" array adds nothing to result and is not an error.
        TElJsonArray v = data.getArrayIfExists("value");
        if (v != null) {
            for (int i = 0, stop = v.getLength() - 1; i <= stop; i++) {
                TElJsonObject obj = v.getObjectIfExists(i);
                if (obj == null)
                    continue;

                TElOneDriveDataStorageObject newObj = this.createDataObject(driveId, obj);
                if (newObj == null)
                    continue;

                try {
                    newObj.load(obj, false);
                } catch (Exception e) {
                    // When the handler returns false the failure is swallowed, the partly loaded
                    // object is freed, and the item is left out of the list.
                    if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                        throw e;

                    // freeAndNil takes its argument by reference
                    Object[] objRef = {newObj};
                    SBUtils.freeAndNil(objRef);
                    continue;
                }

                newObj.addToList(result);
            }

            // The list dump is skipped when result is null.
            if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && result != null) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "LoadItems", "List:");
                for (int i = 0, stop = result.getCount() - 1; i <= stop; i++) {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "LoadItems", result.getObject(i).getName());
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "LoadItems", SBUtils.sbBoolToStr(result.getObject(i).getSecured()));
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "LoadItems", SBStrUtils.intToStr(result.getObject(i).getRawSize()));
                }
            }
        }
    }

    /**
     * Reads the buffered HTTP output as JSON. An empty body, unparsable text or a top-level value
     * that is not an object gives null, or throws error 129069 when raiseOnError is true.
     */
    public final TElJsonObject parseServerResponse(boolean raiseOnError) {
        TElJsonObject result = null;
        byte[] jsonData = new byte[0];
        TElJsonEntity entity = null;

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ParseServerResponse", "RaiseOnError: " + SBUtils.sbBoolToStr(raiseOnError));

        if (SBStreams.streamSize(FHttpOutput) != 0) {
            try {
                jsonData = SBStreams.streamReadAll(FHttpOutput);
                entity = TElJsonEntity.read(jsonData);
                // The raw bytes are released on both the success and the failure path, once the
                // entity no longer needs them.
                byte[][] dataRef = {jsonData};
                SBUtils.releaseArray(dataRef);
            } catch (Exception e) {
                byte[][] dataRef = {jsonData};
                SBUtils.releaseArray(dataRef);
                // In the lenient mode a parse failure returns null without consulting the
                // exception handler.
                if (!raiseOnError)
                    return result;

                if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                    throw e;

                String msg = "Invalid server response";
                msg += "\r\n";
                msg += e.getMessage();
                throw new EElOneDriveDataStorageError(129069, msg);
            }

            if ((entity == null) || (!(entity instanceof TElJsonObject))) {
                Object[] entityRef = {entity};
                SBUtils.freeAndNil(entityRef);
                // Reading the reference back picks up the null left by freeAndNil, so the cast
                // below yields null instead of failing on a non-object entity.
                entity = (TElJsonEntity) entityRef[0];
                if (raiseOnError)
                    throw new EElOneDriveDataStorageError(129069, "Invalid server response");
            }

            result = (TElJsonObject) entity;

            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (result != null))
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ParseServerResponse", "Result: " + result.getText());
        } else {
            if (raiseOnError)
                throw new EElOneDriveDataStorageError(129069, "Empty server response");
        }

        return result;
    }

    /**
     * Only the status code is checked here; any response body is ignored.
     */
    public final void performDelete(String url, int expectedStatus) {
        checkTransport();
        checkAccessToken();
        FHttpClient.delete(url);

        if (FHttpClient.getServerStatusCode() != expectedStatus)
            throw new EElOneDriveServerError(129038, FHttpClient.getServerStatusCode(), "HTTP request to OneDriver server failed. Status: %d. Message: %s.", FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase());
    }

    /**
     * Returns null only for an empty body when allowEmptyResponse is true. A status mismatch
     * always throws, and the parsed error body is freed on the way out.
     */
    public final TElJsonObject performGet(String url, int expectedStatus, boolean allowEmptyResponse) {
        TElJsonObject result = null;

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformGet", "Url: " + url);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformGet", "ExpectedStatus: " + SBStrUtils.intToStr(expectedStatus));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformGet", "AllowEmptyResponse: " + SBUtils.sbBoolToStr(allowEmptyResponse));
        }

        checkTransport();
        checkAccessToken();
        FHttpClient.get(url);

        // An expectedStatus of 0 accepts any status code.
        if ((expectedStatus == 0) || (FHttpClient.getServerStatusCode() == expectedStatus)) {
            if (SBStreams.streamSize(FHttpClient.getOutputStream()) != 0) {
                result = this.parseServerResponse(true);

                if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (result != null))
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformGet", "Result: " + result.getText());
            } else {
                if (!allowEmptyResponse)
                    throw new EElOneDriveDataStorageError(129069, "Empty server response");
            }
            return result;
        }

        try {
            // Parsing with raiseOnError false never throws for a bad body, so an unexpected status
            // always surfaces as the server error.
            result = this.parseServerResponse(false);
            throw new EElOneDriveServerError(129069, FHttpClient.getServerStatusCode(), result);
        } finally {
            Object[] resultRef = {result};
            SBUtils.freeAndNil(resultRef);
        }
    }

    /**
     * Unlike performPost there is no empty-body branch, so data must be non-null.
     */
    public final TElJsonObject performPatch(String url, TElJsonObject data, int expectedStatus, boolean allowEmptyResponse) {
        TElJsonObject result = null;

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformPatch", "Url: " + url);
            if (data != null)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformPatch", "Data: " + data.getText());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformPatch", "ExpectedStatus: " + SBStrUtils.intToStr(expectedStatus));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformPatch", "AllowEmptyResponse: " + SBUtils.sbBoolToStr(allowEmptyResponse));
        }

        checkTransport();
        checkAccessToken();

        TElMemoryStream stream = new TElMemoryStream();
        try {
            data.write(stream);
            // Rewind after writing so the client sends the serialized JSON from its start, not
            // from the end.
            SBStreams.setStreamPosition(stream, 0);

            FHttpClient.getRequestParameters().setContentType(SBJSON.CJsonMimeType);
            // The request is sent through customRequest with the PATCH method.
            FHttpClient.customRequest(url, "PATCH", stream, false);
        } finally {
            // The JSON content type is reset even on failure, so later requests on the shared
            // client do not inherit it.
            FHttpClient.getRequestParameters().setContentType(SBStrUtils.EmptyString);
            Object[] streamRef = {stream};
            SBUtils.freeAndNil(streamRef);
        }

        // The body is parsed leniently before the status check so that raiseServerError receives
        // whatever the server sent, and a malformed or empty body becomes null instead of hiding
        // the status failure.
        result = this.parseServerResponse(false);
        if ((expectedStatus != 0) && (FHttpClient.getServerStatusCode() != expectedStatus)) {
            TElJsonObject[] resultRef = {result};
            // The parsed body is passed by reference, so result is read back afterwards.
            this.raiseServerError(FHttpClient.getServerStatusCode(), resultRef);
            result = resultRef[0];
        }
        // This check runs after the status check, so an accepted status with an empty body still
        // fails unless empty responses are allowed.
        if ((result == null) && (!allowEmptyResponse))
            throw new EElOneDriveDataStorageError(129069, "Empty server response");

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (result != null))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformPatch", "Result: " + result.getText());

        return result;
    }

    /**
     * Sends data as a JSON body, or an empty body when data is null, then treats the reply like
     * performPatch does.
     */
    public final TElJsonObject performPost(String url, TElJsonObject data, int expectedStatus, boolean allowEmptyResponse) {
        TElJsonObject result = null;

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformPost", "Url: " + url);
            if (data != null)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformPost", "Data: " + data.getText());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformPost", "ExpectedStatus: " + SBStrUtils.intToStr(expectedStatus));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformPost", "AllowEmptyResponse: " + SBUtils.sbBoolToStr(allowEmptyResponse));
        }

        checkTransport();
        checkAccessToken();
        if (data != null) {
            TElMemoryStream stream = new TElMemoryStream();
            try {
                data.write(stream);
                SBStreams.setStreamPosition(stream, 0);

                FHttpClient.getRequestParameters().setContentType(SBJSON.CJsonMimeType);
                FHttpClient.post(url, stream, false);
            } finally {
                FHttpClient.getRequestParameters().setContentType(SBStrUtils.EmptyString);
                Object[] streamRef = {stream};
                SBUtils.freeAndNil(streamRef);
            }
        } else {
            // With no data, an empty body is sent with an explicit zero length and a JSON content
            // type.
            FHttpClient.getRequestParameters().getCustomHeaders().add("Content-Length: 0");
            FHttpClient.getRequestParameters().setContentType(SBJSON.CJsonMimeType);
            try {
                FHttpClient.post(url, "");
            } finally {
                FHttpClient.getRequestParameters().setContentType(SBStrUtils.EmptyString);
                // This clears every custom header, not only the Content-Length line added above,
                // so callers cannot carry their own custom headers through this path.
                FHttpClient.getRequestParameters().getCustomHeaders().clear();
            }
        }

        result = this.parseServerResponse(false);
        if ((expectedStatus != 0) && (FHttpClient.getServerStatusCode() != expectedStatus)) {
            TElJsonObject[] resultRef = {result};
            this.raiseServerError(FHttpClient.getServerStatusCode(), resultRef);
            result = resultRef[0];
        }
        if ((result == null) && (!allowEmptyResponse))
            throw new EElOneDriveDataStorageError(129069, "Empty server response");

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (result != null))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformPost", "Result: " + result.getText());

        return result;
    }

}

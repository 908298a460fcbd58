package obnorix.Cloud;
import support.ArrayHelper;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTP.Client.TElHTTPSClient;

/**
 * Storage backed by the Box REST API. It keeps the OAuth client settings, the HTTPS client and the
 * memory stream that receives response bodies.
 */
public class TElBoxDataStorage extends TElCustomDataStorage {
    protected boolean FUseETags;

    protected String FClientID;

    protected String FClientSecret;

    protected String FRedirectURL;

    protected String FRefreshToken;

    protected TElHTTPSClient FHttpClient;

    protected TElMemoryStream FHttpOutput;

    /**
     * Sends DELETE and returns the HTTP status without judging it; callers decide which codes
     * count as success. aResult[0] gets the parsed body, or stays null when the body is empty.
     */
    public final int performDelete(String aURL, String aETag, boolean aAllowEmptyResponse, TElJsonObject[] aResult) {
        int Result;
        aResult[0] = null;

        // Trace output is built only when a dumper exists and its level is non-zero, so URLs and
        // ETags are not formatted otherwise.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] msg = new String[1];
            ArrayHelper.prepareSlot(msg, 0);
            msg[0] = "";
            ArrayHelper.concat("Url: ", aURL, msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage",
                    "TElBoxDataStorage", "PerformDelete", msg[0]);
            String[] msg1 = new String[1];
            ArrayHelper.prepareSlot(msg1, 0);
            msg1[0] = "";
            ArrayHelper.concat("ETag: ", aETag, msg1);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage",
                    "TElBoxDataStorage", "PerformDelete", msg1[0]);
            String[] msg2 = new String[1];
            ArrayHelper.prepareSlot(msg2, 0);
            msg2[0] = "";
            ArrayHelper.concat("AllowEmptyResponse: ", SBUtils.sbBoolToStr(aAllowEmptyResponse), msg2);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage",
                    "TElBoxDataStorage", "PerformDelete", msg2[0]);
        }

        checkTransport();
        aResult[0] = null;
        // The emptiness check below reads FHttpOutput, so it must start empty or a previous
        // response would be taken for this one.
        SBStreams.streamClear(FHttpOutput);
        // If-Match is sent only when ETags are enabled; an empty aETag with FUseETags on still
        // sets the header.
        if (FUseETags) {
            FHttpClient.getRequestParameters().setIfMatch(aETag);
        }
        try {
            Result = FHttpClient.delete(aURL);
        } finally {
            // Cleared in finally so a failing request cannot leave the precondition on the shared
            // client for the next call.
            FHttpClient.getRequestParameters().setIfMatch(SBStrUtils.EmptyString);
        }
        // An empty body is accepted only when the caller allows it. Any non-empty body is parsed,
        // whatever the status code.
        if (SBStreams.streamSize(FHttpOutput) != 0L) {
            aResult[0] = parseServerResponse();

            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                if (aResult[0] != null) {
                    String[] msg = new String[1];
                    ArrayHelper.prepareSlot(msg, 0);
                    msg[0] = "";
                    ArrayHelper.concat("Response: ", aResult[0].getText(), msg);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage",
                            "TElBoxDataStorage", "PerformDelete", msg[0]);
                }
                String[] msg = new String[1];
                ArrayHelper.prepareSlot(msg, 0);
                msg[0] = "";
                ArrayHelper.concat("Result: ", SBStrUtils.intToStr(Result), msg);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage",
                        "TElBoxDataStorage", "PerformDelete", msg[0]);
            }
        } else if (!aAllowEmptyResponse) {
            throw new EElBoxDataStorageError(129069, "Empty server response received");
        }
        return Result;
    }

    /**
     * Sends GET and returns the HTTP status. A non-empty aETag becomes If-None-Match regardless of
     * FUseETags.
     */
    public final int performGet(String aURL, String aETag, boolean aAllowEmptyResponse, TElJsonObject[] aResult) {
        int Result;
        aResult[0] = null;

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] msg = new String[1];
            ArrayHelper.prepareSlot(msg, 0);
            msg[0] = "";
            ArrayHelper.concat("Url: ", aURL, msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage",
                    "TElBoxDataStorage", "PerformGet", msg[0]);
            String[] msg1 = new String[1];
            ArrayHelper.prepareSlot(msg1, 0);
            msg1[0] = "";
            ArrayHelper.concat("ETag: ", aETag, msg1);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage",
                    "TElBoxDataStorage", "PerformGet", msg1[0]);
            String[] msg2 = new String[1];
            ArrayHelper.prepareSlot(msg2, 0);
            msg2[0] = "";
            ArrayHelper.concat("AllowEmptyResponse: ", SBUtils.sbBoolToStr(aAllowEmptyResponse), msg2);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage",
                    "TElBoxDataStorage", "PerformGet", msg2[0]);
        }

        checkTransport();
        aResult[0] = null;
        SBStreams.streamClear(FHttpOutput);
        if (!SBStrUtils.stringIsEmpty(aETag)) {
            FHttpClient.getRequestParameters().setIfNoneMatch(aETag);
        }
        try {
            Result = FHttpClient.get(aURL);
        } finally {
            // Cleared in finally for the same reason as If-Match in performDelete.
            FHttpClient.getRequestParameters().setIfNoneMatch(SBStrUtils.EmptyString);
        }
        // A 304 for a conditional request returns before the empty-body check, so aResult[0] stays
        // null and no error is raised even when empty responses are disallowed.
        if (!SBStrUtils.stringIsEmpty(aETag) && Result == 304) {
            return Result;
        }
        if (SBStreams.streamSize(FHttpOutput) != 0L) {
            aResult[0] = parseServerResponse();

            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                if (aResult[0] != null) {
                    String[] msg = new String[1];
                    ArrayHelper.prepareSlot(msg, 0);
                    msg[0] = "";
                    ArrayHelper.concat("Response: ", aResult[0].getText(), msg);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage",
                            "TElBoxDataStorage", "PerformGet", msg[0]);
                }
                String[] msg = new String[1];
                ArrayHelper.prepareSlot(msg, 0);
                msg[0] = "";
                ArrayHelper.concat("Result: ", SBStrUtils.intToStr(Result), msg);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage",
                        "TElBoxDataStorage", "PerformGet", msg[0]);
            }
        } else if (!aAllowEmptyResponse) {
            throw new EElBoxDataStorageError(129069, "Empty server response received");
        }
        return Result;
    }

    /**
     * Chooses the purge call by the runtime type; aObject[0] must not be null. Any non-folder
     * object is purged as a file.
     */
    public final void purgeObject(TElBoxDataStorageObject[] aObject) {
        TElBoxDataStorageObject obj = aObject[0];
        boolean isFolder = (obj instanceof TElBoxFolder);
        String objectId = obj.getID();
        if (!isFolder) {
            filePurge(objectId, aObject[0].getETag());
        } else {
            folderPurge(objectId, aObject[0].getETag());
        }
    }

    /**
     * Never returns normally; every path throws. A null response gives a generic error. A response
     * with a non-empty "type" gives EElBoxServerError carrying the JSON. Anything else also gives
     * the generic error.
     */
    public final void raiseServerError(int aResponseCode, TElJsonObject[] aResponse) {

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] msg = new String[1];
            ArrayHelper.prepareSlot(msg, 0);
            msg[0] = "";
            ArrayHelper.concat("ResponseCode: ", SBStrUtils.intToStr(aResponseCode), msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage",
                    "TElBoxDataStorage", "RaiseServerError", msg[0]);
            if (aResponse[0] != null) {
                String[] msg1 = new String[1];
                ArrayHelper.prepareSlot(msg1, 0);
                msg1[0] = "";
                ArrayHelper.concat("Response: ", aResponse[0].getText(), msg1);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage",
                        "TElBoxDataStorage", "RaiseServerError", msg1[0]);
            }
        }

        if (aResponse[0] == null) {
            throw new EElBoxDataStorageError(129069, aResponseCode, "Invalid server response received");
        }

        try {
            // A missing "type" key reads as empty, so unstructured bodies fall through to the
            // generic error.
            String errorType = aResponse[0].getStringValue("type", SBStrUtils.EmptyString);
            if (!SBStrUtils.stringIsEmpty(errorType)) {
                throw new EElBoxServerError(129072, aResponseCode, aResponse[0]);
            }
            throw new EElBoxDataStorageError(129069, aResponseCode, "Invalid server response received");
        } finally {
            // Runs on every exit, so the response is always passed to freeAndNil and the caller's
            // slot gets whatever that leaves in it.
            Object[] holder = {aResponse[0]};
            SBUtils.freeAndNil(holder);
            aResponse[0] = (TElJsonObject) holder[0];
        }
    }

    public void setClientID(String value) {
        FClientID = value;
    }

    public void setClientSecret(String value) {
        FClientSecret = value;
    }

    /**
     * The old client is detached from FHttpOutput only if it still writes there, and the stream is
     * then released. When no client was set before, the stream is left as is.
     */
    public final void setHttpClient(TElHTTPSClient value) {
        if (FHttpClient != null) {
            if (FHttpClient.getOutputStream() == FHttpOutput) {
                FHttpClient.setOutputStream(null);
            }
            Object[] holder = {FHttpOutput};
            SBUtils.freeAndNil(holder);
            FHttpOutput = (TElMemoryStream) holder[0];
        }
        FHttpClient = value;
    }

    public void setRedirectURL(String value) {
        FRedirectURL = value;
    }

    public void setRefreshToken(String value) {
        FRefreshToken = value;
    }

    public void setUseETags(boolean value) {
        FUseETags = value;
    }

    public final String userComposeUrl(String aUserID, String aAdditionalPath, String aFields) {
        String Result;
        StringBuilder Url;

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] msg = new String[1];
            ArrayHelper.prepareSlot(msg, 0);
            msg[0] = "";
            ArrayHelper.concat("UserId: ", aUserID, msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage",
                    "TElBoxDataStorage", "UserComposeUrl", msg[0]);
            String[] msg1 = new String[1];
            ArrayHelper.prepareSlot(msg1, 0);
            msg1[0] = "";
            ArrayHelper.concat("AdditionalPath: ", aAdditionalPath, msg1);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage",
                    "TElBoxDataStorage", "UserComposeUrl", msg1[0]);
            String[] msg2 = new String[1];
            ArrayHelper.prepareSlot(msg2, 0);
            msg2[0] = "";
            ArrayHelper.concat("Fields: ", aFields, msg2);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage",
                    "TElBoxDataStorage", "UserComposeUrl", msg2[0]);
        }

        Url = new StringBuilder("https://api.box.com/2.0/users");
        if (!SBStrUtils.stringIsEmpty(aUserID)) {
            Url.append('/');
            Url.append(aUserID);
        }
        // Appended verbatim with no separator, so the path must begin with '/'.
        if (!SBStrUtils.stringIsEmpty(aAdditionalPath)) {
            Url.append(aAdditionalPath);
        }
        Url.append('?');
        if (!SBStrUtils.stringIsEmpty(aFields)) {
            Url.append("fields=");
            // Field lists are URL-encoded; user ID and path are not.
            Url.append(SBEncoding.urlEncode(aFields));
            Url.append('&');
        }
        Result = Url.toString();
        Object[] holder = {Url};
        SBUtils.freeAndNil(holder);
        Url = (StringBuilder) holder[0];

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] msg = new String[1];
            ArrayHelper.prepareSlot(msg, 0);
            msg[0] = "";
            ArrayHelper.concat("Result: ", Result, msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage",
                    "TElBoxDataStorage", "UserComposeUrl", msg[0]);
        }
        return Result;
    }

    /**
     * Posts to the users collection and returns the parsed body. Any status other than 201 Created
     * goes to raiseServerError, which throws.
     */
    public final TElJsonObject userCreate(TElJsonObject aProps, String aFields) {
        TElJsonObject[] Response;
        TElJsonObject Result;

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            if (aProps != null) {
                String[] msg = new String[1];
                ArrayHelper.prepareSlot(msg, 0);
                msg[0] = "";
                ArrayHelper.concat("Props: ", aProps.getText(), msg);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage",
                        "TElBoxDataStorage", "UserCreate", msg[0]);
            }
            String[] msg = new String[1];
            ArrayHelper.prepareSlot(msg, 0);
            msg[0] = "";
            ArrayHelper.concat("Fields: ", aFields, msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage",
                    "TElBoxDataStorage", "UserCreate", msg[0]);
        }

        Response = new TElJsonObject[(int) 1];
        String url = userComposeUrl(SBStrUtils.EmptyString, SBStrUtils.EmptyString, aFields);
        // Empty responses are disallowed here, so an empty body throws before the status is
        // examined.
        int ResultInt = performPost(url, SBStrUtils.EmptyString, false, Response);
        Result = Response[0];
        if (ResultInt != 201) {
            raiseServerError(ResultInt, Response);
            Result = Response[0];
        }
        String[] urlHolder = new String[1];
        ArrayHelper.prepareSlot(urlHolder, 0);
        urlHolder[0] = url;
        SBUtils.releaseString(urlHolder);

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            if (Result != null) {
                String[] msg = new String[1];
                ArrayHelper.prepareSlot(msg, 0);
                msg[0] = "";
                ArrayHelper.concat("Result: ", Result.getText(), msg);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage",
                        "TElBoxDataStorage", "UserCreate", msg[0]);
            }
        }
        return Result;
    }

    /**
     * Deletes a user by ID and expects 204 No Content. Any other status goes to raiseServerError,
     * which throws.
     */
    public final void userDelete(String aUserID) {
        TElJsonObject[] Response;
        int ResultInt = 0;

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] msg = new String[1];
            ArrayHelper.prepareSlot(msg, 0);
            msg[0] = "";
            ArrayHelper.concat("UserId: ", aUserID, msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage",
                    "TElBoxDataStorage", "UserDelete", msg[0]);
        }

        String url = userComposeUrl(aUserID, SBStrUtils.EmptyString, SBStrUtils.EmptyString);
        Response = new TElJsonObject[(int) 1];
        // Empty responses must be allowed because a 204 carries no body. No ETag is sent.
        ResultInt = performDelete(url, SBStrUtils.EmptyString, true, Response);
        if (ResultInt != 204) {
            raiseServerError(ResultInt, new TElJsonObject[]{Response[0]});
        }
        String[] urlHolder = new String[1];
        ArrayHelper.prepareSlot(urlHolder, 0);
        urlHolder[0] = url;
        SBUtils.releaseString(urlHolder);
    }
}

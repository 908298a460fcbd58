package obnorix.Cloud;
import support.ArrayHelper;

import java.util.Date;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBThreading;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBString;
import obnorix.HTTP.Client.TElHTTPSClient;
import obnorix.SSL.Client.EElSocketClientConnectionLostError;

/**
 * Data storage backed by Dropbox over HTTPS. All requests share FHttpClient. FSpaceUsed,
 * FSpaceAllocated and FSpaceUsedByTeam hold the last values fetched by refreshSpaceUsage.
 */
public class TElDropboxDataStorage extends TElCustomDataStorage
{
    protected TElHTTPSClient FHttpClient;
    protected TElMemoryStream FHttpOutput;

    protected long FSpaceUsed;
    protected long FSpaceAllocated;
    protected long FSpaceUsedByTeam;



    public final void modifySharedLink(String URL, TSBDropboxSharedObjectVisibility DirectLink, String Password, Date ExpiresIn, boolean RemovePassword)
    {
        // The settings returned by the request are not needed here and are freed at once.
        Object[] result = {sharingModifySharedLinkSettings(URL, DirectLink, Password, ExpiresIn, RemovePassword)};
        SBUtils.freeAndNil(result);
    }

    public final void mountFolder(String folderID)
    {
        sharingMountFolder(folderID);
    }


    /**
     * Receives text response from current HTTP connection and logs it.
     * If received response is not a TEXT then empty result string will be returned.
     * @return output of current transport in text format
     */
    public final String loadResponseText()
    {
        // Stays empty when there is no response body or its type is not plain text.
        String ResponseText = SBStrUtils.EmptyString;
        if (SBStreams.streamSize(FHttpOutput) != 0)
        {
            String ContentType = FHttpClient.getHeaderByName(FHttpClient.getResponseHeaders(), "Content-Type");
            // Anything after ';' is dropped, so "text/plain; charset=utf-8" compares as
            // "text/plain".
            int PColon = SBStrUtils.stringIndexOf(ContentType, ';');
            if (PColon >= 1)
                ContentType = SBStrUtils.stringRemove(ContentType, PColon);
            // A response with no Content-Type is also treated as text. Any other type leaves the
            // result empty.
            if ((SBStrUtils.stringIsEmpty(ContentType)) || (SBStrUtils.stringEquals(ContentType, "text/plain", true)))
            {
                byte [] Result = SBStreams.streamReadAll(FHttpOutput);
                ResponseText = SBStrUtils.utf8ToStr(Result);
                byte [][] ReleaseArg = new byte[1][];
                ArrayHelper.initByteSlot(ReleaseArg, 0);
                ReleaseArg[0] = Result;
                // The raw bytes are released once they have been converted to a string.
                SBUtils.releaseArray(ReleaseArg);
                if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
                {
                    String[] MessageArg = new String[1];
                    ArrayHelper.initStringSlot(MessageArg, 0);
                    MessageArg[0] = "";
                    ArrayHelper.concatInto("Result: ", ResponseText, MessageArg);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "LoadResponseText", MessageArg[0]);
                }
            }
        }
        return ResponseText;
    }

    /**
     * Receives response from current HTTP connection and logs the response.
     * If received response is not a JSON then <b>null</b> will be returned.
     * @return <b>TElJsonEntity</b> root element, created from the loaded JSON object or <b>null</b> if JSON was not provided as HTTP output
     */
    public final TElJsonEntity parseResponse()
    {
        // Stays null when there is no body, the type does not match, or parsing fails.
        TElJsonEntity result;
        result = null;
        if (SBStreams.streamSize(FHttpOutput) != 0)
        {
            String ContentType = FHttpClient.getHeaderByName(FHttpClient.getResponseHeaders(), "Content-Type");
            // The header is compared whole here, unlike in loadResponseText, so only an exact
            // "application/json" or a missing type is parsed. Any other type returns null.
            if ((SBStrUtils.stringIsEmpty(ContentType)) || (SBStrUtils.stringEquals(ContentType, "application/json", true)))
            {
                byte [] Result = SBStreams.streamReadAll(FHttpOutput);
                try
                {
                    result = TElJsonEntity.read(Result);//if a problem happens with parsing, we will log it and return null
                }
                catch (Exception e)
                {
                    if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
                    {
                        SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "ParseResponse", e);
                    }
                }
                // The buffer is released whether parsing succeeded or failed.
                byte [][] ReleaseArg = new byte[1][];
                ArrayHelper.initByteSlot(ReleaseArg, 0);
                ReleaseArg[0] = Result;
                SBUtils.releaseArray(ReleaseArg);


                if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
                {
                    if (result != null)
                    {
                        String[] MessageArg = new String[1];
                        ArrayHelper.initStringSlot(MessageArg, 0);
                        MessageArg[0] = "";
                        ArrayHelper.concatInto("Result: ", result.write(), MessageArg);
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "ParseResponse", MessageArg[0]);
                    }
                }
            }
        }
        return result;
    }



    /**
     * Sends a request to a content endpoint. The JSON arguments go in a header and the body comes
     * from SendStream, or is empty when it is null. A null or empty ExpectedStatus accepts any
     * status; otherwise a status outside the list raises EElDropboxServerError.
     */
    public final TElJsonEntity performContentPost(String URL, TElJsonObject Parameters, TElStringList AdditionalParameters, int[] ExpectedStatus, TElStream SendStream, TElStream ReceiveStream)
    {
        try
        {
            TElJsonEntity result;
            boolean InternalBuffer;
            String ParametersStr;

            // A null ExpectedStatus becomes a zero-length copy. Every later check then uses
            // StatusCount, so the array is never dereferenced while null.
            int StatusCount = (ExpectedStatus != null) ? ExpectedStatus.length : 0;
            int[] TempStatuses = new int[StatusCount];
            ArrayHelper.copyInts(ExpectedStatus, TempStatuses);

            if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
            {
                    String[] tempLet0 = new String[1];
                    ArrayHelper.initStringSlot(tempLet0, 0);
                    tempLet0[0] = "";
                    ArrayHelper.concatInto("Url: ", URL, tempLet0);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "PerformContentPost", tempLet0[0]);
                    if (Parameters != null)
                    {
                        tempLet0 = new String[1];
                        ArrayHelper.initStringSlot(tempLet0, 0);
                        tempLet0[0] = "";
                        ArrayHelper.concatInto("Data: ", Parameters.getText(), tempLet0);
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "PerformContentPost", tempLet0[0]);
                    }
                    if (AdditionalParameters != null)
                    {
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "PerformContentPost", "AdditionalParameters:");
                        int APi = -1;int APcnt = AdditionalParameters.getCount() - 1;
                        if ( APcnt >= 0) do {
                            APi++;
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "PerformContentPost", AdditionalParameters.getString(APi));
                        } while (APcnt > APi);
                    }
                    if (StatusCount > 0)
                    {
                        // The loop runs StatusCount - 1 times so that only the last status lacks a
                        // separator. For {200, 206} it logs "ExpectedStatuses: 200, 206". With one
                        // status the loop is skipped.
                        int TSi = -1;int TScnt = StatusCount - 2;
                        String TStatus = "ExpectedStatuses: ";
                        // all statuses but the last one are followed by a separator
                        if (TScnt >= 0) do {
                            TSi++;
                            tempLet0 = new String[1];
                            ArrayHelper.initStringSlot(tempLet0, 0);
                            tempLet0[0] = TStatus;
                            String[] um = new String[3];ArrayHelper.initStringSlot(um, 0);um[0]=TStatus;
                            um[1]=SBStrUtils.intToStr(TempStatuses[TSi]); um[2] = ", ";
                            ArrayHelper.copyStrings(tempLet0,um);
                            TStatus = tempLet0[0];
                        } while (TScnt > TSi);

                        tempLet0 = new String[1];
                        ArrayHelper.initStringSlot(tempLet0, 0);
                        tempLet0[0] = TStatus;
                        ArrayHelper.concatInto(TStatus, SBStrUtils.intToStr(TempStatuses[StatusCount-1]), tempLet0);
                        TStatus = tempLet0[0];
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "PerformContentPost", TStatus);
                    }

                    if (SendStream != null)
                    {
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "PerformContentPost", "RequestStream:");
                        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "PerformContentPost", SendStream);
                    }
            }

            // The transport is checked before the client's headers or output are touched.
            checkTransport();
            // With no ReceiveStream, the response stays in the client's own output and is parsed
            // as JSON afterwards.
            InternalBuffer = ReceiveStream == null;
            try
            {
                try
                {
                    // Headers are cleared first so that headers from an earlier request are never
                    // resent.
                    FHttpClient.getRequestParameters().getCustomHeaders().clear();
                    if (AdditionalParameters != null)
                    {
                        // This replaces the header list with the caller's entries, and the
                        // Dropbox-API-Arg header is appended after them.
                        FHttpClient.getRequestParameters().getCustomHeaders().assign(AdditionalParameters);
                    }
                    if (Parameters != null)
                    {
                        byte [] Strings = (new byte[0]);
                        byte [][] ArrayHelperArg = new byte[1][];
                        ArrayHelper.initByteSlot(ArrayHelperArg, 0);
                        ArrayHelperArg[0]=Strings;
                        Parameters.write(ArrayHelperArg, 0);
                        Strings = ArrayHelperArg[0];
                        ParametersStr = SBStrUtils.utf8ToStr(Strings);
                        byte [][] ReleaseArg = new byte[1][];
                        ArrayHelper.initByteSlot(ReleaseArg, 0);
                        ReleaseArg[0] = Strings;
                        SBUtils.releaseArray(ReleaseArg);
                        // the JSON arguments of a content request travel in the Dropbox-API-Arg header
                        TElStringList CustomHeaders = FHttpClient.getRequestParameters().getCustomHeaders();
                        String[] HeaderArg = new String[1];
                        ArrayHelper.initStringSlot(HeaderArg, 0);
                        HeaderArg[0] = "";
                        ArrayHelper.concatInto("Dropbox-API-Arg: ", ParametersStr, HeaderArg);
                        CustomHeaders.add(HeaderArg[0]);
                        String[] ReleaseStr = new String[1];
                        ArrayHelper.initStringSlot(ReleaseStr, 0);
                        ReleaseStr[0] = ParametersStr;
                        SBUtils.releaseString(ReleaseStr);
                    }

                    if (!InternalBuffer)
                    {
                        // The client writes into the caller's stream only for this call. The
                        // finally block resets it so that later requests do not write into that
                        // stream.
                        FHttpClient.setOutputStream(ReceiveStream);
                    }
                    if (SendStream != null)
                    {
                        FHttpClient.post(URL, SendStream, false);
                    }
                    else
                    {
                        FHttpClient.post(URL, "");
                    }
                }
                finally
                {
                    if (!InternalBuffer)
                    {
                        FHttpClient.setOutputStream(null);
                    }
                    // The content type is reset even on failure, so the next request starts
                    // without one.
                    FHttpClient.getRequestParameters().setContentType(SBStrUtils.EmptyString);
                }
            }
            catch (Exception E)
            {
                // a connection lost after a successful status is not treated as an error
                if (!(E instanceof EElSocketClientConnectionLostError) || (FHttpClient.getServerStatusCode() < 200) || (FHttpClient.getServerStatusCode() >= 300))
                    throw E;
            }

            // Whatever status the response had, the body was written to ReceiveStream, not the
            // internal buffer, so parseResponse cannot be used for it.
            if (!InternalBuffer)
            {
                result = extractAPIResult();
            }
            else
            {
                result = parseResponse();
            }


            // The search stops at the first status that matches the server's code.
            if (StatusCount > 0)
            {
                boolean MatchFound = false;
                int StSrch = -1;
                while (!MatchFound && StSrch < StatusCount-1 )
                {
                    StSrch++;
                    if (FHttpClient.getServerStatusCode() == TempStatuses[StSrch])
                        MatchFound = true;
                }
                // On a status mismatch the parsed result is freed in the finally block as the
                // error propagates, so it is never returned to the caller.
                if (!MatchFound)
                {
                    try
                    {
                        throw new EElDropboxServerError(FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase(), result);
                    }
                    finally
                    {
                        Object[] EntityArg = {result};
                        SBUtils.freeAndNil(EntityArg);
                    }
                }
            }
            if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
            {
                    if (ReceiveStream != null)
                    {
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "PerformContentPost", "ResponseStream:");
                        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "PerformContentPost", ReceiveStream);
                    }
                    if (result != null)
                    {
                        String[] MessageArg = new String[1];
                        ArrayHelper.initStringSlot(MessageArg, 0);
                        MessageArg[0] = "";
                        ArrayHelper.concatInto("Result: ", result.write(), MessageArg);
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "PerformContentPost", MessageArg[0]);
                    }
            }

            return result;
        }
        catch (Throwable undeclared)
        {
            throw rethrow$(undeclared);
        }
    }

    /**
     * ExpectedStatus 0 accepts any status. When AllowEmptyResponse is false, a response that
     * yields no JSON is an error even if the status matches.
     */
    public final TElJsonEntity performPost(String URL, TElJsonObject Parameters, String ContentType, int ExpectedStatus, boolean AllowEmptyResponse)
    {
        TElJsonEntity TempResult;

        TempResult = null;
        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
        {
            String[] MessageArg = new String[1];
            ArrayHelper.initStringSlot(MessageArg, 0);
            MessageArg[0] = "";
            ArrayHelper.concatInto("Url: ", URL, MessageArg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "PerformPost", MessageArg[0]);
            if (Parameters != null)
            {
                MessageArg = new String[1];
                ArrayHelper.initStringSlot(MessageArg, 0);
                MessageArg[0] = "";
                ArrayHelper.concatInto("Data: ", Parameters.getText(), MessageArg);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "PerformPost", MessageArg[0]);
            }
            MessageArg = new String[1];
            ArrayHelper.initStringSlot(MessageArg, 0);
            MessageArg[0] = "";
            ArrayHelper.concatInto("DataType: ", ContentType, MessageArg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "PerformPost", MessageArg[0]);
            MessageArg = new String[1];
            ArrayHelper.initStringSlot(MessageArg, 0);
            MessageArg[0] = "";
            ArrayHelper.concatInto("ExpectedStatus: ", SBStrUtils.intToStr(ExpectedStatus), MessageArg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "PerformPost", MessageArg[0]);
            MessageArg = new String[1];
            ArrayHelper.initStringSlot(MessageArg, 0);
            MessageArg[0] = "";
            ArrayHelper.concatInto("AllowEmptyResponse: ", SBUtils.sbBoolToStr(AllowEmptyResponse), MessageArg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "PerformPost", MessageArg[0]);
        }

        checkTransport();
        // Custom headers are cleared so that headers from an earlier request are never resent.
        FHttpClient.getRequestParameters().getCustomHeaders().clear();

        // The content type is set only when one is given. The finally block resets it so that it
        // does not carry over to the next request.
        if (!SBStrUtils.stringIsEmpty(ContentType))
            FHttpClient.getRequestParameters().setContentType(ContentType);

        try
        {
            if (Parameters != null)
            {
                byte [] Strings = (new byte[0]);
                byte [][] ArrayHelperArg = new byte[1][];
                ArrayHelper.initByteSlot(ArrayHelperArg, 0);
                ArrayHelperArg[0]=Strings;
                Parameters.write(ArrayHelperArg, 0);
                Strings = ArrayHelperArg[0];
                try
                {
                    FHttpClient.post(URL, Strings);
                }
                finally
                {
                    // The serialized body is released even if the post throws.
                    byte [][] ReleaseArg = new byte[1][];
                    ArrayHelper.initByteSlot(ReleaseArg, 0);
                    ReleaseArg[0] = Strings;
                    SBUtils.releaseArray(ReleaseArg);
                }
            }
            else
            {
                FHttpClient.post(URL, "");
            }
        }
        finally
        {
            FHttpClient.getRequestParameters().setContentType(SBStrUtils.EmptyString);
        }

        TempResult = parseResponse();

        // An empty or non-JSON body counts as a null result here.
        if ((ExpectedStatus == 0) || (FHttpClient.getServerStatusCode() == ExpectedStatus))
        {
            if ((TempResult == null) && (!AllowEmptyResponse))
            {
                throw new EElDropboxServerError(129060, "Unexpected empty response received");
            }
            if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
            {
                if (TempResult != null)
                {
                    String[] MessageArg = new String[1];
                    ArrayHelper.initStringSlot(MessageArg, 0);
                    MessageArg[0] = "";
                    ArrayHelper.concatInto("Result: ", TempResult.write(), MessageArg);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "PerformPost", MessageArg[0]);
                }
            }
            return TempResult;
        }
        // A non-JSON error body is passed along as text. It is read only if parseResponse left it
        // unread, that is, for text or untyped responses.
        if (TempResult == null)
        {
            String Message = loadResponseText();
            throw new EElDropboxServerError(FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase(), Message);
        }
        try
        {
            throw new EElDropboxServerError(FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase(), TempResult);
        }
        finally
        {
            // The parsed error body is freed as the error propagates.
            Object[] EntityArg = {TempResult};
            SBUtils.freeAndNil(EntityArg);
        }
    }

    /**
     * A file that has a revision is looked up by revision, and otherwise by lower-case path.
     * Folders and deleted objects always use their lower-case path. Any other type throws before a
     * request is made.
     */
    public final void refreshObject(TElDropboxDataStorageFileSystemObject existingObject)
    {
        TElDropboxDataStorageFileSystemObject File;
        TElDropboxDataStorageFileSystemObject Folder;
        TElDropboxDataStorageFileSystemObject Deleted;

        String Identifier = "";
        TSBDropboxDataStorageIdentifierType IdentifierType = TSBDropboxDataStorageIdentifierType.ditPath;
        if (existingObject instanceof TElDropboxDataStorageFile)
        {
            File = (TElDropboxDataStorageFile)existingObject;
            String Revision = ((TElDropboxDataStorageFile)File).getRevision();
            if ((Revision != null) && (Revision.length() > 0))
            {
                Identifier = ((TElDropboxDataStorageFile)File).getRevision();
                IdentifierType = TSBDropboxDataStorageIdentifierType.ditRevision;
            }
            else
            {
                Identifier = File.getPathLower();
                IdentifierType = TSBDropboxDataStorageIdentifierType.ditPath;
            }
        }
        else if (existingObject instanceof TElDropboxDataStorageFolder)
        {
            Folder = (TElDropboxDataStorageFolder)existingObject;
            Identifier = Folder.getPathLower();
            IdentifierType = TSBDropboxDataStorageIdentifierType.ditPath;
        }
        else if (existingObject instanceof TElDropboxDataStorageDeletedObject)
        {
            Deleted = (TElDropboxDataStorageDeletedObject)existingObject;
            Identifier = Deleted.getPathLower();
            IdentifierType = TSBDropboxDataStorageIdentifierType.ditPath;
        }
        else
        {
            throw new EElDropboxDataStorageError(129047, "Unsupported operation");
        }
        filesGetMetadata(Identifier, IdentifierType, true, true, true, existingObject);//Refresh Filesystem object
    }

    public final void refreshSpaceUsage()
    {
        TElJsonEntity Result;

        // Expects status 200 and a non-empty JSON body; otherwise performPost throws.
        Result = performPost("https://api.dropboxapi.com/2/users/get_space_usage", null, SBStrUtils.EmptyString, 200, false);
        if (!(Result instanceof TElJsonObject))
        {
            throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
        }
        try
        {
            // "used" and "allocation.allocated" are read without a default. Only the team figure
            // falls back to 0 when it is absent.
            FSpaceUsed = ((TElJsonObject)Result).getIntegerValue("used");
            TElJsonObject spaceStatusObject = ((TElJsonObject)Result).getObject("allocation");
            FSpaceAllocated = spaceStatusObject.getIntegerValue("allocated");
            FSpaceUsedByTeam = spaceStatusObject.getIntegerValue("used", 0L);
        }
        finally
        {
            // The response entity is freed even when reading a field throws.
            Object[] EntityArg = {Result};
            SBUtils.freeAndNil(EntityArg);
        }
    }

    public final void relinquishFileAccess(String fileID)
    {
        sharingRelinquishFileMembership(fileID);
    }

    /**
     * Some relinquish requests complete asynchronously and return a job ID. When one is returned,
     * this method blocks and polls the job until it finishes.
     */
    public final void relinquishFolderAccess(String folderID, boolean LeaveACopy)
    {
        TSBString JobID = new TSBString();
        TSBString Error = new TSBString();
        int TStart;

        sharingRelinquishFolderMembership(folderID, LeaveACopy, JobID);
        if (SBUtils.getLength(JobID) > 0)
        {
            // The start tick is truncated to int, and the elapsed time is measured with tickDiff
            // against this value.
            TStart = (int)(SBDateUtils.getTickCount());
            while (!sharingCheckShareJobStatus(TSBString.assign(JobID), Error))
            {
                // Each poll waits a fixed period, so the timeout is checked at most once per
                // sleep.
                SBThreading.sleep(SBDropboxDataStorage.SB_ASYNC_WAITING_SLEEP_PERIOD);
                // unsigned comparison of the timeout with the elapsed time
                if ((getAsyncOperationTimeout() > 0) && ((getAsyncOperationTimeout() ^ 0x80000000) < (SBDateUtils.tickDiff(TStart, (int)(SBDateUtils.getTickCount())) ^ 0x80000000)))
                {
                    // Flipping the sign bit of both sides makes the signed comparison order the
                    // values as unsigned. For example, a timeout of 5000 against an elapsed 5016
                    // throws.
                    throw new EElDropboxDataStorageError(129087, "Operation timeout");
                }
            }
        }
    }

    public final void removeFileUser(String fileID, String userID)
    {
        sharingRemoveFileMember2(fileID, userID);
    }
}

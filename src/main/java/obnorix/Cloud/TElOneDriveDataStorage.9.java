package obnorix.Cloud;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTP.Client.TElHTTPSClient;

/**
 * Data storage over the Microsoft Graph endpoints used below, covering user, company and group
 * drives.
 */
public class TElOneDriveDataStorage extends TElCustomDataStorage {

    protected String FClientId = SBStrUtils.EmptyString;

    protected String FClientSecret = SBStrUtils.EmptyString;

    protected TSBOneDriveDrivesUsage FUseUserDrives;

    protected TSBOneDriveDrivesUsage FUseCompanyDrives;

    protected TSBOneDriveDrivesUsage FUseGroupsDrives;

    protected String FRedirectUrl;

    protected boolean FReadOnly;

    protected TElStringList FDrives = new TElStringList();

    protected TElOneDriveDrive FDefaultDrive;

    protected String FRefreshToken;

    protected TElHTTPSClient FHttpClient;

    protected TElMemoryStream FHttpOutput;

    /* property */ protected long FChunkedUploadChunkSize = 3276800L;

    /* property */ protected long FChunkedUploadThreshold = 4194304L;

    public final TElJsonObject performPut(String url, TElStream rawInput, int expectedStatus, boolean allowEmptyResponse) {
        TElJsonObject result = null;
        // Logging runs only when a dumper is installed with a nonzero level; the request itself
        // does not depend on it.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformPut", "" + "Url: " + url);
            if (rawInput != null) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformPut", "" + "Stream:");
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformPut", rawInput);
            }
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformPut", "" + "ExpectedStatus: " + SBStrUtils.intToStr(expectedStatus));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformPut", "" + "AllowEmptyResponse: " + SBUtils.sbBoolToStr(allowEmptyResponse));
        }
        
        this.checkTransport();
        this.checkAccessToken();
        this.FHttpClient.getRequestParameters().setContentType("application/octet-stream");
        
        try {
            this.FHttpClient.put(url, rawInput, false);
        }
        
        finally {
            // Cleared even if the upload throws, so later requests on the shared client do not
            // inherit the octet-stream content type.
            this.FHttpClient.getRequestParameters().setContentType(SBStrUtils.EmptyString);
        }
        
        result = this.parseServerResponse(false);
        // An expectedStatus of 0 turns off the status check.
        if (expectedStatus != 0) {
            if (this.FHttpClient.getServerStatusCode() != expectedStatus) {
                // raiseServerError never returns normally, so a status mismatch always ends here
                // with an exception.
                TElJsonObject[] resultRef = new TElJsonObject[]{result};
                this.raiseServerError(this.FHttpClient.getServerStatusCode(), resultRef);
                result = resultRef[0];
            }
        }
        
        // When allowEmptyResponse is true, an empty body is returned as null.
        if ((result == null) && !allowEmptyResponse) {
            throw new EElOneDriveDataStorageError(129069, "Empty server response");
        }
        
        if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (result != null)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "PerformPut", "" + "Result: " + result.getText());
        }
        
        return result;
    }

    public final void raiseServerError(int responseCode, TElJsonObject[] result) {
        TElJsonObject realResult = null;
        TElJsonObject errorBlock = null;
        TElJsonEntity je = null;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "RaiseServerError", "" + "ResponseCode: " + SBStrUtils.intToStr(responseCode));
        }
        
        // Always throws: either the generic "Invalid server response" or a server error built from
        // the "error" object. On the way out it frees the JSON held in result[0] and sets that
        // slot to null.
        realResult = result[0];
        if (realResult == null) {
            throw new EElOneDriveDataStorageError(129069, "Invalid server response");
        }
        
        try {
            je = realResult.getValueIfExists("error");
            if ((je != null) && (je instanceof TElJsonObject)) {
                errorBlock = (TElJsonObject) (je);
            }
            else {
                errorBlock = null;
            }
            if (errorBlock == null) {
                throw new EElOneDriveDataStorageError(129069, "Invalid server response");
            }
            else {
                throw new EElOneDriveServerError(129072, responseCode, errorBlock);
            }
        }
        
        finally {
            Object[] os = {result[0]};
            SBUtils.freeAndNil(os);
            result[0] = (TElJsonObject) os[0];
        }
        
    }

    public final void refreshDrives() {
        // The drive list is built aside and swapped in only at the end, so a failure part-way
        // leaves FDrives and FDefaultDrive untouched.
        String[] defaultDrive = new String[]{SBStrUtils.EmptyString};
        TElStringList newDrives = new TElStringList();
        try {
            boolean haveUserDrives = false;
            if (this.FUseUserDrives.fpcOrdinal() != 0) {
                haveUserDrives = this.loadDrives("me", this.FUseUserDrives, false, newDrives, defaultDrive);
            }
            
            // Company drives are tried only when no user drives were loaded. Group drives are
            // tried only when neither user nor company drives were loaded.
            boolean haveCompanyDrives = haveUserDrives;
            if (!haveCompanyDrives && (this.FUseCompanyDrives.fpcOrdinal() != 0)) {
                haveCompanyDrives = this.loadDrives(SBStrUtils.EmptyString, this.FUseCompanyDrives, true, newDrives, defaultDrive);
            }
            
            boolean haveGroupDrives = haveCompanyDrives;
            if (!haveGroupDrives && (this.FUseGroupsDrives.fpcOrdinal() != 0)) {
                TElJsonObject groupsData = null;
                String itemPath = null;
                itemPath = "https://graph.microsoft.com/v1.0/me/memberOf";
                try {
                    groupsData = this.performGet(itemPath, 200, false);
                }
                
                catch (final EElOneDriveServerError E) {
                    // A 404 from memberOf means there are no groups to list; any other server
                    // error is rethrown.
                    if (E.getSupplErrorCode() != 404) {
                        throw E;
                    }
                    else {
                        groupsData = null;
                    }
                }
                
                if (groupsData != null) {
                    try {
                        this.checkODataContext(groupsData, "https://graph.microsoft.com/v1.0/$metadata#directoryObjects");
                        TElJsonArray groupArray = groupsData.getArrayIfExists("value");
                        if ((groupArray != null) && (groupArray.getLength() != 0)) {
                            int i = 0;
                            do {
                                TElJsonObject group = groupArray.getObjectIfExists(i);
                                // Entries that are not typed as groups or that have an empty id
                                // are skipped.
                                if ((group != null) && (this.checkODataType(group, "#microsoft.graph.group"))) {
                                    String groupID = group.getStringValue("id", SBStrUtils.EmptyString);
                                    if (!SBStrUtils.stringIsEmpty(groupID)) {
                                        this.loadDrives(groupID, this.FUseGroupsDrives, true, newDrives, defaultDrive);
                                    }
                                    
                                }
                                
                                i++;
                            }
                            while (!(i >= groupArray.getLength()));
                        }
                        
                    }
                    
                    finally {
                        Object[] os = {groupsData};
                        SBUtils.freeAndNil(os);
                        groupsData = (TElJsonObject) os[0];
                    }
                    
                }
                
            }
            
        }
        
        catch (final Throwable E) {
            // On any failure, the drives collected so far and their list are freed before
            // rethrowing.
            this.freeNewDrives(newDrives);
            Object[] os = {newDrives};
            SBUtils.freeAndNil(os);
            newDrives = (TElStringList) os[0];
            throw E;
        }
        
        Object[] os = {this.FDrives};
        SBUtils.freeAndNil(os);
        this.FDrives = (TElStringList) os[0];
        this.FDrives = newDrives;
        // The current default survives only if a drive with the same ID is in the new list.
        // Otherwise the loader's reported default is used, then the first drive; with an empty
        // list the default becomes null.
        if ((this.FDefaultDrive == null) || (this.findDrive(this.FDefaultDrive.getID()) == null)) {
            this.FDefaultDrive = this.findDrive(defaultDrive[0]);
            if ((this.FDefaultDrive == null) && (this.FDrives.getCount() != 0)) {
                this.FDefaultDrive = (TElOneDriveDrive) (this.FDrives.getObject(0));
            }
            
        }
        
    }

    public final void refreshObject(TElOneDriveDataStorageObject obj) {
        TElJsonObject json = null;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            if (obj == null) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "RefreshObject", "" + "Obj: NULL");
            }
            else {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "RefreshObject", "" + "Obj ID: " + obj.getID());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "RefreshObject", "" + "Obj DriveID: " + obj.getDriveID());
            }
            
        }
        
        // A null object is a no-op.
        if (obj == null) {
            return;
        }
        
        json = this.driveItemGet(obj.getDriveID(), obj.getID());
        try {
            obj.load(json, true);
        }
        
        finally {
            Object[] os = {json};
            SBUtils.freeAndNil(os);
            json = (TElJsonObject) os[0];
        }
        
    }

    public final long resumeUpload(TElOneDriveFile file) {
        long result = 0L;
        TElJsonObject status = null;
        int validStatus = 0;
        long supposedOffset = 0L;
        TElJsonArray rlist = null;
        String[] start = new String[1];
        String range_ = null;
        int i = 0;
        int p = 0;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            if (file == null) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ResumeUpload", "" + "Obj: NULL");
            }
            else {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ResumeUpload", "" + "Obj ID: " + file.getID());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ResumeUpload", "" + "Obj DriveID: " + file.getDriveID());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ResumeUpload", "" + "Obj FUploadSessionUrl: " + file.FUploadSessionUrl);
            }
            
        }
        
        try {
            status = this.performGet(file.FUploadSessionUrl, 200, false);
        }
        
        catch (final EElOneDriveServerError E) {
            String[] sessionUrl = new String[]{file.FUploadSessionUrl};
            SBUtils.releaseString(sessionUrl);
            file.FUploadSessionUrl = sessionUrl[0];
            return 0L;
        }
        
        try {
            rlist = status.getArrayIfExists("nextExpectedRanges");
            // A missing or empty range list gives offset 0 without cancelling the session.
            if ((rlist == null) || (rlist.getLength() == 0)) {
                validStatus = 2;
                supposedOffset = 0L;
            }
            else {
                validStatus = 0;
                supposedOffset = Long.MAX_VALUE;
                i = 0;
                // resume from the lowest start offset among the expected "start-end" ranges
                do {
                    range_ = rlist.getStringValue(i, SBStrUtils.EmptyString);
                    if (!SBStrUtils.stringIsEmpty(range_)) {
                        p = SBStrUtils.stringIndexOf(range_, '-');
                        if (p >= 1) {
                            // Takes the text before the '-' as the start offset, so "12345-" and
                            // "20000-30000" together give 12345. Entries that are empty, lack a
                            // '-', or have no parsable start are skipped.
                            start[0] = SBStrUtils.stringSubstring(range_, 1, p - 1);
                            long[] outStart = new long[1];
                            boolean retval = SBStrUtils.tryStrToInt64(start[0], outStart);
                            long n = outStart[0];
                            if (retval) {
                                SBUtils.releaseString(start);
                                if (supposedOffset > n) {
                                    supposedOffset = n;
                                }
                                
                            }
                            
                        }
                        
                    }
                    
                    i++;
                }
                while (!(i >= rlist.getLength()));
            }
            
        }
        
        finally {
            Object[] os = {status};
            SBUtils.freeAndNil(os);
            status = (TElJsonObject) os[0];
        }
        
        // The list had entries but none gave a usable start offset, so the session is cancelled
        // and the upload starts over at 0.
        if ((validStatus == 0) && (supposedOffset == Long.MAX_VALUE)) {
            this.cancelUpload(file);
            result = 0L;
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ResumeUpload", "" + "Result: " + SBStrUtils.intToStr(result));
            }
        }
        else {
            result = supposedOffset;
        }
        
        return result;
    }

    public final void setChunkedUploadChunkSize(long value) {
        // A negative size leaves the current chunk size unchanged.
        if (value >= 0) {
            // Values above 62914560 are capped, then rounded down to a multiple of 327680; the cap
            // is itself 192 * 327680, so it survives the rounding. For example, 1000000 becomes
            // 983040 (3 * 327680). Anything below 327680, including 0, ends up as 327680. Negative
            // values are ignored.
            if (value > 62914560) {
                value = 62914560;
            }
            
            long n = value % 327680;
            if (n != 0) {
                value = value - n;
            }
            
            this.FChunkedUploadChunkSize = value;
            if (this.FChunkedUploadChunkSize == 0) {
                this.FChunkedUploadChunkSize = 327680;
            }
            
        }
        
    }

    public final void setChunkedUploadThreshold(long value) {
        // A negative threshold is ignored; anything above 4194304 is clamped to 4194304, and 0 is
        // accepted as is.
        if (value >= 0) {
            if (value <= 4194304) {
                this.FChunkedUploadThreshold = value;
            }
            else {
                this.FChunkedUploadThreshold = 4194304;
            }
            
        }
        
    }

    public void setClientID(String value) {
        this.FClientId = value;
    }

    public void setClientSecret(String value) {
        this.FClientSecret = value;
    }

    public final void setHttpClient(TElHTTPSClient value) {
        if (this.FHttpClient != null) {
            // The old client is detached from FHttpOutput before that stream is freed, so it is
            // not left writing into a freed stream. The stream is freed only when a client was
            // already set.
            if (this.FHttpClient.getOutputStream() == this.FHttpOutput) {
                this.FHttpClient.setOutputStream(null);
            }
            
            Object[] sbvar_FHttpOutput = {this.FHttpOutput};
            SBUtils.freeAndNil(sbvar_FHttpOutput);
            this.FHttpOutput = (TElMemoryStream) sbvar_FHttpOutput[0];
        }
        
        this.FHttpClient = value;
    }

    public void setReadOnly(boolean value) {
        this.FReadOnly = value;
    }

    public void setRedirectURL(String value) {
        this.FRedirectUrl = value;
    }

    public void setRefreshToken(String value) {
        this.FRefreshToken = value;
    }

    public void setUseCompanyDrives(TSBOneDriveDrivesUsage value) {
        this.FUseCompanyDrives = value;
    }

    public void setUseGroupsDrives(TSBOneDriveDrivesUsage value) {
        this.FUseGroupsDrives = value;
    }

    public void setUseUserDrives(TSBOneDriveDrivesUsage value) {
        this.FUseUserDrives = value;
    }

}

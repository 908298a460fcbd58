package obnorix.Cloud;
import app.crypto.support.DestructibleObject;
import support.ArrayHelper;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTP.Client.TElHTTPSClient;

/**
 * Data storage that talks to the server through an HTTPS client, sending form uploads and parsing
 * JSON replies. FHttpOutput holds the body of the latest response.
 */
public class TElBoxDataStorage extends TElCustomDataStorage {
    protected TSBDataStorageProgressFunc FProxyProgressFunc = new TSBDataStorageProgressFunc();
    protected TElHTTPSClient FHttpClient;
    protected TElMemoryStream FHttpOutput;
    protected boolean FUseETags;
    protected long FProxyProcessed;
    protected long FProxyTotal;
    
    public final int performPost(String url, String eTag, String contentType, TElStringList formData, TElStream data, TElJsonObject[] resultData) 
    {
        // resultData is cleared up front so it holds null if anything below throws before the
        // response is parsed.
        resultData[0] = null;
        // Level ordinal 0 is treated as logging off; any other level writes the request details.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
        {
            String[] msgUrl = new String[1];
            ArrayHelper.initStrings(msgUrl, 0);
            msgUrl[0] = "";
            ArrayHelper.concat("Url: ", url, msgUrl);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformPost", msgUrl[0]);
            String[] msgETag = new String[1];
            ArrayHelper.initStrings(msgETag, 0);
            msgETag[0] = "";
            ArrayHelper.concat("ETag: ", eTag, msgETag);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformPost", msgETag[0]);
            String[] msgFileName = new String[1];
            ArrayHelper.initStrings(msgFileName, 0);
            msgFileName[0] = "";
            // Both callers in this class pass the file name in contentType, which is why it is
            // logged under this label.
            ArrayHelper.concat("FileName: ", contentType, msgFileName);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformPost", msgFileName[0]);
            if (formData != null) 
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformPost", "Form:");
                int last = formData.getCount() - 1;
                // An empty form list logs only the "Form:" heading; otherwise the loop covers
                // indices 0 through last inclusive.
                if (last >= 0) 
                {
                    int index = -1;
                    do 
                    {
                        index++;
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformPost", formData.getString(index));
                    } while (last > index);
                }
            }
            if (data != null) 
            {
                // Request bodies are written only at trace level, below the debug-level details
                // above.
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformPost", "Data:");
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformPost", data);
            }
        }
        checkTransport();
        resultData[0] = null;
        // Clearing the output buffer first keeps a previous response from passing the emptiness
        // check below or being parsed as this request's answer.
        SBStreams.streamClear(FHttpOutput);
        // Only with ETags on is the caller's eTag applied; fileInsert passes an empty one, and
        // fileUpdate passes its caller's.
        if (FUseETags) FHttpClient.getRequestParameters().setIfMatch(eTag);
        int result = 0;
        try 
        {
            // The status code is returned unchecked. Each caller decides which codes it accepts,
            // and both callers in this class require 201.
            result = FHttpClient.postWebForm(url, formData, contentType, contentType, data, SBStrUtils.EmptyString, false);
        }
        finally 
        {
            // The If-Match value is reset even when the post throws. An ETag set for one request
            // is therefore never carried into the next request made through the same client.
            FHttpClient.getRequestParameters().setIfMatch(SBStrUtils.EmptyString);
        }
        // An empty body is an error whatever the HTTP status. Callers therefore see either a
        // parsed response or an exception, never an empty result.
        if (SBStreams.streamSize(FHttpOutput) == 0) 
        {
            throw new EElBoxDataStorageError(129069, "Empty server response received");
        }
        resultData[0] = parseServerResponse();
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
        {
            if (resultData[0] != null) 
            {
                String[] msgResponse = new String[1];
                ArrayHelper.initStrings(msgResponse, 0);
                msgResponse[0] = "";
                ArrayHelper.concat("Response: ", resultData[0].getText(), msgResponse);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformPost", msgResponse[0]);
            }
            String[] msgResult = new String[1];
            ArrayHelper.initStrings(msgResult, 0);
            msgResult[0] = "";
            ArrayHelper.concat("Result: ", SBStrUtils.intToStr(result), msgResult);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformPost", msgResult[0]);
        }
        return result;
    }
    
    /**
     * Uploads a new file under parentId and returns the parsed server response; any status other
     * than 201 goes through raiseServerError.
     */
    public final TElJsonObject fileInsert(String parentId, String name, java.util.Date contentCreatedAt, java.util.Date contentModifiedAt, TElStream data, String fields) 
    {
        TElJsonObject result = null;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
        {
            String[] msgParentId = new String[1];
            ArrayHelper.initStrings(msgParentId, 0);
            msgParentId[0] = "";
            ArrayHelper.concat("ParentId: ", parentId, msgParentId);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileInsert", msgParentId[0]);
            String[] msgName = new String[1];
            ArrayHelper.initStrings(msgName, 0);
            msgName[0] = "";
            ArrayHelper.concat("Name: ", name, msgName);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileInsert", msgName[0]);
            String[] msgCreated = new String[1];
            ArrayHelper.initStrings(msgCreated, 0);
            msgCreated[0] = "";
            ArrayHelper.concat("ContentCreatedAt: ", SBDateUtils.dateTimeToString(contentCreatedAt), msgCreated);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileInsert", msgCreated[0]);
            String[] msgModified = new String[1];
            ArrayHelper.initStrings(msgModified, 0);
            msgModified[0] = "";
            ArrayHelper.concat("ContentModifiedAt: ", SBDateUtils.dateTimeToString(contentModifiedAt), msgModified);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileInsert", msgModified[0]);
            if (data != null) 
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileInsert", "Data:");
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileInsert", data);
            }
            String[] msgFields = new String[1];
            ArrayHelper.initStrings(msgFields, 0);
            msgFields[0] = "";
            ArrayHelper.concat("Fields: ", fields, msgFields);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileInsert", msgFields[0]);
        }
        // With no file id, the upload goes to the bare content endpoint and the parent is carried
        // in the form instead.
        String url = fileComposeUrl(SBStrUtils.EmptyString, "/content", fields, true);
        TElStringList formData = new TElStringList();
        // A null data stream is replaced with an empty memory stream so an empty file can still be
        // uploaded. Only a stream created here is freed below; a stream passed in stays with the
        // caller.
        TElStream dataCopy = (data == null) ? (new TElMemoryStream()) : data;
        try 
        {
            String[] itemParent = new String[1];
            ArrayHelper.initStrings(itemParent, 0);
            itemParent[0] = "";
            ArrayHelper.concat("parent_id=", parentId, itemParent);
            formData.add(itemParent[0]);
            String[] itemName = new String[1];
            ArrayHelper.initStrings(itemName, 0);
            itemName[0] = "";
            ArrayHelper.concat("filename=", name, itemName);
            formData.add(itemName[0]);
            // A timestamp field is sent only when the date is set; an empty date leaves the field
            // out of the form entirely.
            if (!SBDateUtils.isEmptyDateTime(contentCreatedAt)) 
            {
                String[] itemCreated = new String[1];
                ArrayHelper.initStrings(itemCreated, 0);
                itemCreated[0] = "";
                ArrayHelper.concat("content_created_at=", SBDateUtils.dateTimeToISO8601Time(contentCreatedAt, false), itemCreated);
                formData.add(itemCreated[0]);
            }
            if (!SBDateUtils.isEmptyDateTime(contentModifiedAt)) 
            {
                String[] itemModified = new String[1];
                ArrayHelper.initStrings(itemModified, 0);
                itemModified[0] = "";
                ArrayHelper.concat("content_modified_at=", SBDateUtils.dateTimeToISO8601Time(contentModifiedAt, false), itemModified);
                formData.add(itemModified[0]);
            }
            // A new file has no version to match, so an empty eTag is passed.
            String eTag = SBStrUtils.EmptyString;
            TElJsonObject[] resultData_step1 = new TElJsonObject[1];
            int httpResult = performPost(url, eTag, name, formData, dataCopy, resultData_step1);
            result = resultData_step1[0];
            // 201 is the only accepted status. raiseServerError receives the response in and out,
            // and whatever it leaves is returned if it does not throw.
            if (httpResult != 201) 
            {
                TElJsonObject[] resultData_step2 = new TElJsonObject[1];
                resultData_step2[0] = result;
                raiseServerError(httpResult, resultData_step2);
                result = resultData_step2[0];
            }
        }
        finally 
        {
            TElStringList[] tempFormData = new TElStringList[1];
            tempFormData[0] = formData;
            SBUtils.freeAndNil(tempFormData);
            formData = tempFormData[0];
            String[] temp_url = new String[1];
            temp_url[0] =  url;
            SBUtils.releaseString(temp_url);
            url =  temp_url[0];
            // This must stay tied to data being null, or the caller's own stream would be freed.
            if (data == null) 
            {
                TElStream[] tempDataCopy = new TElStream[1];
                tempDataCopy[0] = dataCopy;
                SBUtils.freeAndNil(tempDataCopy);
                dataCopy = tempDataCopy[0];
            }
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
        {
            if (result != null) 
            {
                String[] msgResult = new String[1];
                ArrayHelper.initStrings(msgResult, 0);
                msgResult[0] = "";
                ArrayHelper.concat("Result: ", result.getText(), msgResult);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileInsert", msgResult[0]);
            }
        }
        return result;
    }
    
    /**
     * Upload progress hook. It reports before adding this chunk, so each report lags by one chunk.
     * For example, chunks of 100 then 50 give reports of 0 and then 100, and the final 150 is not
     * reported here.
     */
    public final void handleProxyAfterRead(DestructibleObject sender, long size) 
    {
        reportProgress(FProxyProgressFunc, TSBDataStorageOperation.dsoWrite, FProxyTotal, FProxyProcessed);
        FProxyProcessed += size;
    }
    
    public final void handleProxyAfterWrite(DestructibleObject sender, long size) 
    {
        // -1 marks the total as not yet known. It is taken from the client's content length when
        // the first chunk is written.
        if (FProxyTotal == -1) 
        {
            FProxyTotal = FHttpClient.getContentLength();
            // A single zero-progress report is sent before anything is counted, so listeners see
            // the total first. For example, with length 300 and a first chunk of 100, the reports
            // are 0/300 and then 100/300.
            if (FProxyProcessed == 0) 
            {
                reportProgress(FProxyProgressFunc, TSBDataStorageOperation.dsoRead, FProxyTotal, FProxyProcessed);
            }
        }
        FProxyProcessed += size;
        reportProgress(FProxyProgressFunc, TSBDataStorageOperation.dsoRead, FProxyTotal, FProxyProcessed);
    }
    
    /**
     * Uploads new content for an existing file. With ETags on, eTag is sent as If-Match. If
     * minimalFileInfo is given, the response is loaded into it and then released, so the return
     * value is what the release leaves rather than the response.
     */
    public final TElJsonObject fileUpdate(String fileId, String eTag, String name, java.util.Date contentModifiedAt, TElStream data, String fields, TElBoxFile minimalFileInfo) 
    {
        TElJsonObject result = null;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
        {
            String[] msgFileId = new String[1];
            ArrayHelper.initStrings(msgFileId, 0);
            msgFileId[0] = "";
            ArrayHelper.concat("FileId: ", fileId, msgFileId);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileUpdate", msgFileId[0]);
            String[] msgETag = new String[1];
            ArrayHelper.initStrings(msgETag, 0);
            msgETag[0] = "";
            ArrayHelper.concat("ETag: ", eTag, msgETag);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileUpdate", msgETag[0]);
            String[] msgName = new String[1];
            ArrayHelper.initStrings(msgName, 0);
            msgName[0] = "";
            ArrayHelper.concat("Name: ", name, msgName);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileUpdate", msgName[0]);
            String[] msgModified = new String[1];
            ArrayHelper.initStrings(msgModified, 0);
            msgModified[0] = "";
            ArrayHelper.concat("ContentModifiedAt: ", SBDateUtils.dateTimeToString(contentModifiedAt), msgModified);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileUpdate", msgModified[0]);
            if (data != null) 
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileUpdate", "Data:");
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileUpdate", data);
            }
            String[] msgFields = new String[1];
            ArrayHelper.initStrings(msgFields, 0);
            msgFields[0] = "";
            ArrayHelper.concat("Fields: ", fields, msgFields);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileUpdate", msgFields[0]);
            if (minimalFileInfo == null) 
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileUpdate", "Obj : NULL");
            }
            else 
            {
                String[] msgObjId = new String[1];
                ArrayHelper.initStrings(msgObjId, 0);
                msgObjId[0] = "";
                ArrayHelper.concat("Obj ID: ", minimalFileInfo.getID(), msgObjId);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileUpdate", msgObjId[0]);
                String[] msgObjName = new String[1];
                ArrayHelper.initStrings(msgObjName, 0);
                msgObjName[0] = "";
                ArrayHelper.concat("Obj Name: ", minimalFileInfo.getName(), msgObjName);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileUpdate", msgObjName[0]);
                String[] msgObjDescription = new String[1];
                ArrayHelper.initStrings(msgObjDescription, 0);
                msgObjDescription[0] = "";
                ArrayHelper.concat("Obj Description: ", minimalFileInfo.getDescription(), msgObjDescription);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileUpdate", msgObjDescription[0]);
                String[] msgObjParent = new String[1];
                ArrayHelper.initStrings(msgObjParent, 0);
                msgObjParent[0] = "";
                ArrayHelper.concat("Obj ParentID: ", minimalFileInfo.getParentID(), msgObjParent);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileUpdate", msgObjParent[0]);
            }
        }
        // Here the file id is part of the URL, so no parent_id field is sent.
        String url = fileComposeUrl(fileId, "/content", fields, true);
        TElStringList formData = new TElStringList();
        try 
        {
            String[] itemName = new String[1];
            ArrayHelper.initStrings(itemName, 0);
            itemName[0] = "";
            ArrayHelper.concat("filename=", name, itemName);
            formData.add(itemName[0]);
            if (!SBDateUtils.isEmptyDateTime(contentModifiedAt)) 
            {
                String[] itemModified = new String[1];
                ArrayHelper.initStrings(itemModified, 0);
                itemModified[0] = "";
                ArrayHelper.concat("content_modified_at=", SBDateUtils.dateTimeToISO8601Time(contentModifiedAt, false), itemModified);
                formData.add(itemModified[0]);
            }
            TElJsonObject[] resultData = new TElJsonObject[1];
            // Unlike fileInsert, a null data stream is passed through as null.
            int httpResult = performPost(url, eTag, name, formData, data, resultData);
            result = resultData[0];
            if (httpResult != 201) 
            {
                TElJsonObject[] resultData__step1 = new TElJsonObject[1];
                resultData__step1[0] = result;
                raiseServerError(httpResult, resultData__step1);
                result = resultData__step1[0];
            }
        }
        finally 
        {
            TElStringList[] tempFormData = new TElStringList[1];
            tempFormData[0] = formData;
            SBUtils.freeAndNil(tempFormData);
            formData = tempFormData[0];
            String[] temp_url = new String[1];
            temp_url[0] =  url;
            SBUtils.releaseString(temp_url);
            url =  temp_url[0];
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
        {
            if (result != null) 
            {
                String[] msgResult = new String[1];
                ArrayHelper.initStrings(msgResult, 0);
                msgResult[0] = "";
                ArrayHelper.concat("Result: ", result.getText(), msgResult);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "FileUpdate", msgResult[0]);
            }
        }
        if (minimalFileInfo != null) 
        {
            TElJsonObject[] resultData__step3 = new TElJsonObject[1];
            resultData__step3[0] = result;
            try 
            {
                // A missing total_count reads as 0 and fails this check, just as any count other
                // than exactly one does.
                if (resultData__step3[0].getIntegerValue("total_count", 0L) != 1L) 
                {
                    throw new EElBoxDataStorageError(129069, "Invalid server response received");
                }
                if (resultData__step3[0].getArrayIfExists("entries") == null) 
                {
                    throw new EElBoxDataStorageError(129069, "Invalid server response received");
                }
                // Only the first entry is loaded into minimalFileInfo; any further entries are
                // ignored.
                TElJsonObject o = resultData__step3[0].getArrayIfExists("entries").getObjectIfExists(0);
                if (o == null) 
                {
                    throw new EElBoxDataStorageError(129069, "Invalid server response received");
                }
                minimalFileInfo.load(o, true);
            }
            finally 
            {
                // The response is freed whether loading succeeded or threw, so a malformed
                // response does not outlive this call.
                TElJsonObject[] tempDataCopy = new TElJsonObject[1];
                tempDataCopy[0] = resultData__step3[0];
                SBUtils.freeAndNil(tempDataCopy);
                resultData__step3[0] = tempDataCopy[0];
            }
            // The response object has been released after loading the file info
            result = resultData__step3[0];
        }
        return result;
    }

}

package obnorix.Cloud;

import app.crypto.support.DestructibleObject;

import java.util.Date;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElStream;
import obnorix.Base.TSBDumperDetailLevel;

/**
 * Box-backed data storage. Only whole-object copy, whole-file write and release are implemented
 * here; block writes and security metadata always raise errors.
 */
public class TElBoxDataStorage extends TElCustomDataStorage
{
    /**
     * Copies a Box file or folder, optionally to another folder or under a new name. Options must
     * be null or TElBoxCopyParams, and the result is loaded from the server's reply.
     */
    @Override
    public TElCustomDataStorageObject dsRawCopyObject(TElCustomDataStorageObject DataObject, DestructibleObject Options, byte[] Hash, boolean Secured, TSBDataStorageProgressFunc ProgressFunc)
    {
        TElBoxDataStorageObject fResult = null;
        String destId, newName, fields;
        TElBoxCopyParams copyParams;
        boolean isFolder;
        TElJsonObject objectData;

        ProgressFunc.fpcDeepCopy(new TSBDataStorageProgressFunc());

        if ((DataObject == null) || (!(DataObject instanceof TElBoxDataStorageObject)))
            throw new EElBoxDataStorageError(129030, "Invalid operation parameter(s)");

        isFolder = DataObject instanceof TElBoxFolder;
        destId = "";
        newName = "";

        // With copy params, the destination, new name and field list all come from them. Without
        // params, destId and newName stay empty and a default field list is chosen by object kind.
        if (Options != null)
        {
            if (!(Options instanceof TElBoxCopyParams))
                throw new EElBoxDataStorageError(129030, "Invalid operation parameter(s)");

            copyParams = (TElBoxCopyParams) Options;
            destId = copyParams.getDestID();
            newName = copyParams.getNewName();
            fields = copyParams.getFields();
        }
        else if (!isFolder)
            fields = "sequence_id,etag,sha1,name,description,size,created_at,modified_at,trashed_at," +
                "purged_at,content_created_at,content_modified_at,created_by,modified_by," +
                "owned_by,shared_link,parent,path_collection,item_status,version_number,comment_count";
        else
            fields = "sequence_id,etag,name,created_at,modified_at,description,size,created_by,modified_by," +
                "trashed_at,purged_at,content_created_at,content_modified_at,owned_by,shared_link," +
                "folder_upload_email,parent,path_collection,item_status,sync_state,has_collaborations";

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSRawCopyObject", "DestId: " + destId);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSRawCopyObject", "NewName: " + newName);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSRawCopyObject", "Fields: " + fields);
        }
        dsStartOperation(TSBDataStorageOperation.dsoCopy);
        if (!isFolder)
            objectData = fileCopy(((TElBoxDataStorageObject) DataObject).getID(), ((TElBoxDataStorageObject) DataObject).getETag(), destId, newName, fields);
        else
            objectData = folderCopy(((TElBoxDataStorageObject) DataObject).getID(), ((TElBoxDataStorageObject) DataObject).getETag(), destId, newName, fields);
        // objectData is always freed in the finally block. fResult is freed only if load fails, so
        // on success the caller owns the returned object.
        try
        {
            fResult = createDataObject(objectData);
            try
            {
                fResult.load(objectData, false);
            }
            catch (Throwable e)
            {
                Object[] os = {fResult};
                SBUtils.freeAndNil(os);
                throw e;
            }
        }
        finally
        {
            Object[] os = {objectData};
            SBUtils.freeAndNil(os);
            objectData = (TElJsonObject) os[0];
        }

        dsFinishOperation(TSBDataStorageOperation.dsoCopy);

        // Result logging is skipped when no object was produced.
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (fResult != null))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSAcquireObject", "Result Name: " + fResult.getName());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSAcquireObject", "Result Secured: " + SBUtils.sbBoolToStr(fResult.getSecured()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSAcquireObject", "Result RawSize: " + SBStrUtils.intToStr(fResult.getRawSize()));
        }

        return fResult;
    }

    /**
     * Partial block writes are not supported by this storage, so this always throws.
     */
    @Override
    public void dsRawWriteBlock(TElStream Stream, long BlockStart, long BlockLength, byte[] Hash, boolean Secured, long[] Prefixer, TElCustomDataStorageObject ParentDataObject, DestructibleObject Options, TSBDataStorageProgressFunc ProgressFunc)
    {
        ProgressFunc.fpcDeepCopy(new TSBDataStorageProgressFunc());

        throw new EElBoxDataStorageError(129026, "Unsupported operation");
    }

    /**
     * Uploads a stream as one whole Box file. Null options overwrite the given file; create params
     * add a new file under a parent; write params update by ID with the given ETag.
     */
    @Override
    public void dsRawWriteObject(TElStream InputStream, long Count, byte[] Hash, TElCustomDataStorageObject DataObject, DestructibleObject Options, TSBDataStorageProgressFunc ProgressFunc)
    {
        TSBDataStorageProgressFunc progressFunc;
        String createName, createID, createETag, createParentID;
        Date createCreatedAt, createModifiedAt;
        TElBoxWriteParams writeParams;
        long actualCount, startingPos, streamSize;
        TElBoxCreateParams createParams;
        TElJsonObject uploadInfo;
        TElProxyStream proxyStream;
        TElJsonObject objectData;
        TElBoxDataStorageObject fResult;

        progressFunc = ProgressFuncUtils.copy(ProgressFunc);

        // A caller-supplied hash is not accepted for this storage; only null or empty passes.
        if (!((Hash == null) || (Hash.length == 0)))
            throw new EElBoxDataStorageError(129030, "Invalid operation parameter(s)");

        createID = "";
        createETag = "";
        createParentID = "";
        // Dates not supplied by the chosen options stay at the empty date time.
        createCreatedAt = SBDateUtils.emptyDateTime();
        createModifiedAt = SBDateUtils.emptyDateTime();
        createName = "";
        writeParams = null;

        if (Options == null)
        {
            // no options: overwrite the contents of the given file
            if ((DataObject == null) || (!(DataObject instanceof TElBoxFile)))
                throw new EElBoxDataStorageError(129030, "Invalid operation parameter(s)");

            createID = ((TElBoxFile) DataObject).getID();
            createName = ((TElBoxFile) DataObject).getName();
            createETag = ((TElBoxFile) DataObject).getETag();
        }
        else if (Options instanceof TElBoxCreateParams)
        {
            // create a new file with the given name in the given folder
            createParams = (TElBoxCreateParams) Options;
            createParentID = createParams.getParentID();
            createName = createParams.getName();
            createCreatedAt = createParams.getCreatedAt();
            createModifiedAt = createParams.getModifiedAt();
        }
        else if (Options instanceof TElBoxWriteParams)
        {
            // Write params carry no parent ID, so createParentID stays empty.
            writeParams = (TElBoxWriteParams) Options;
            createName = writeParams.getName();
            createETag = writeParams.getETag();
            createID = writeParams.getID();
            createModifiedAt = writeParams.getModifiedAt();
        }
        else
            throw new EElBoxDataStorageError(129030, "Invalid operation parameter(s)");

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            if (InputStream != null)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSRawWriteObject", "Stream:");
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSRawWriteObject", InputStream);
            }

            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSRawWriteObject", "Count: " + SBStrUtils.intToStr(Count));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSRawWriteObject", "ID: " + createID);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSRawWriteObject", "FileName: " + createName);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSRawWriteObject", "ETag: " + createETag);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSRawWriteObject", "ParentID: " + createParentID);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSRawWriteObject", "CreatedAt: " + SBDateUtils.dateTimeToString(createCreatedAt));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "DSRawWriteObject", "ModifiedAt: " + SBDateUtils.dateTimeToString(createModifiedAt));
        }
        dsStartOperation(TSBDataStorageOperation.dsoWrite);

        // determine how much to read from the InputStream
        startingPos = SBStreams.streamPosition(InputStream);
        streamSize = SBDataStorageUtils.tryGetStreamSize(InputStream);
        // Bytes left from the current position to the end of the stream. A positive Count that is
        // smaller caps it. Example: size 1000 at position 200 gives 800; Count 300 gives 300;
        // Count 0 or 5000 keeps 800.
        actualCount = streamSize - startingPos;
        if ((Count > 0) && (Count < actualCount))
            actualCount = Count;

        // The proxy limits reading to actualCount bytes and reports progress through the copied
        // callback.
        proxyStream = createProxyStream(InputStream, actualCount, true, progressFunc);
        try
        {
            // Update versus upload is chosen by whether an ID is set, not by the option type.
            // Write params with an empty ID fall through to an upload with an empty parent ID.
            if (!SBStrUtils.stringIsEmpty(createID))
            {
                fileUpdate(createID, createETag, createName, createModifiedAt, proxyStream,
                    "sequence_id,etag,sha1,name,description,size,created_at,modified_at,trashed_at," +
                    "purged_at,content_created_at,content_modified_at,created_by,modified_by," +
                    "owned_by,shared_link,parent,path_collection,item_status,version_number,comment_count",
                    ((TElBoxFile) DataObject));
            }
            else
            {
                uploadInfo = fileInsert(createParentID, createName, createCreatedAt, createModifiedAt, proxyStream,
                    "sequence_id,etag,sha1,name,description,size,created_at,modified_at,trashed_at," +
                    "purged_at,content_created_at,content_modified_at,created_by,modified_by," +
                    "owned_by,shared_link,parent,path_collection,item_status,version_number,comment_count");

                try
                {
                    // The upload reply must report exactly one entry. Its first element is taken
                    // as the new file, and any other count is rejected.
                    if (uploadInfo.getIntegerValue("total_count", 0L) != 1L)
                        throw new EElBoxDataStorageError(129069, "Invalid server response received");

                    if (uploadInfo.getArrayIfExists("entries") == null)
                        throw new EElBoxDataStorageError(129069, "Invalid server response received");

                    objectData = uploadInfo.getArrayIfExists("entries").getObjectIfExists(0);
                    if (objectData == null)
                        throw new EElBoxDataStorageError(129069, "Invalid server response received");

                    fResult = createDataObject(objectData);
                    try
                    {
                        fResult.load(objectData, false);
                        // Only create params get the new object handed back. If load fails, it is
                        // freed before being stored.
                        if (Options instanceof TElBoxCreateParams)
                            ((TElBoxCreateParams) Options).FResult = fResult;
                    }
                    catch (Throwable e)
                    {
                        Object[] os = {fResult};
                        SBUtils.freeAndNil(os);
                        throw e;
                    }
                }
                finally
                {
                    // uploadInfo owns objectData, so both are released here once the new object
                    // has loaded its copy of the data.
                    Object[] os = {uploadInfo};
                    SBUtils.freeAndNil(os);
                    uploadInfo = (TElJsonObject) os[0];
                }
            }
        }
        finally
        {
            // The proxy stream is freed whether the update or upload succeeds or throws.
            Object[] os = {proxyStream};
            SBUtils.freeAndNil(os);
            proxyStream = (TElProxyStream) os[0];
        }

        dsFinishOperation(TSBDataStorageOperation.dsoWrite);
    }

    /**
     * Frees the object and clears the caller's slot through the array. A null slot or a non-Box
     * object is rejected before anything is freed.
     */
    @Override
    public void dsReleaseObject(TElCustomDataStorageObject[] DataObjectRef, DestructibleObject Options)
    {
        TElCustomDataStorageObject dataObject;

        dataObject = DataObjectRef[0];
        if ((dataObject == null) || (!(dataObject instanceof TElBoxDataStorageObject)))
            throw new EElBoxDataStorageError(129030, "Invalid operation parameter(s)");

        Object[] os = {dataObject};
        SBUtils.freeAndNil(os);
        DataObjectRef[0] = (TElCustomDataStorageObject) os[0];
    }

    @Override
    public void dsSetSecMetadata(byte[] Hash, TElCustomDataStorageObject DataObject, DestructibleObject Options)
    {
        // Security metadata is never set through this storage; any call throws.
        throw new EElBoxDataStorageError(129067, "This operation must not be executed");
    }
}

package obnorix.Cloud;
import app.crypto.support.AlgorithmBitSet;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElJsonValue;
import obnorix.Base.TElSet;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.Base.TElSetCopier;

public class TElDropboxDataStorage extends TElCustomDataStorage {

	/**
	 * Sends the cursor from a previous listing and appends the next page of Paper doc ids to docs.
	 */
	public final void paperDocsListContinue(String cursor, TElStringList docs,
			TSBString newCursor, TSBBoolean hasMore) {
		// Debug output is written only when a dumper exists and its level ordinal is not zero.
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", SBDropboxDataStorage.class
					.getSimpleName(), TElDropboxDataStorage.class.getSimpleName(),
					"PaperDocsListContinue", "Cursor: " + cursor);

		TElJsonEntity jobj = null;
		TElJsonObject json = new TElJsonObject();
		try {
			json.setStringValue("cursor", cursor);
			jobj = performPost("https://api.dropboxapi.com/2/paper/docs/list/continue",
					json, "application/json", 200, false);
			if (jobj instanceof TElJsonObject) {
				TElJsonArray arr = ((TElJsonObject) jobj).getArray("doc_ids");
				// The next cursor is read from the "value" field of the "cursor" object, not from
				// a plain string.
				String nc = ((TElJsonObject) jobj).getObject("cursor").getStringValue("value");
				boolean hm = ((TElJsonObject) jobj).getBooleanValue("has_more");
				// Ids are appended, and docs is not cleared first. Array items that are not plain
				// values are skipped without an error.
				for (int i = 0, last = arr.getLength() - 1; i <= last; i++) {
					if (arr.getItem(i) instanceof TElJsonValue) {
						try {
							docs.add(((TElJsonValue) arr.getItem(i)).getAsString());
						} catch (Exception e1) {
							TElDumper dumper1 = SBDumper.Dumper;
							if (dumper1 != null && dumper1.getLevel().fpcOrdinal() != 0)
								SBDumper.Dumper.writeException(
										TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud",
										SBDropboxDataStorage.class.getSimpleName(),
										TElDropboxDataStorage.class.getSimpleName(),
										"PaperDocsListContinue", e1);
							// A value that cannot be read as a string is dropped and logged in
							// liberal mode. Otherwise it aborts the whole call.
							if (!getLiberalMode())
								throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
						}
					}
				}

				// The cursor and the has_more flag reach the caller only after every id has been
				// read. After a strict-mode failure, docs may already hold some ids while
				// newCursor and hasMore stay unchanged.
				TSBString.assign(nc).fpcDeepCopy(newCursor);
				TSBBoolean.assign(hm).fpcDeepCopy(hasMore);
			} else {
				throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
			}

		} finally {
			// This runs even when performPost throws, and jobj is still null in that case.
			SBUtils.freeAndNil(new Object[]{jobj});
			SBUtils.freeAndNil(new Object[]{json});
		}
		
		TElDumper dumper1 = SBDumper.Dumper;
		if (dumper1 != null && dumper1.getLevel().fpcOrdinal() != 0) {
			if (docs != null) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", SBDropboxDataStorage.class
						.getSimpleName(), TElDropboxDataStorage.class.getSimpleName(),
						"PaperDocsListContinue", "ObjectIDs:");
				for (int i1 = 0, last = docs.getCount() - 1; i1 <= last; i1++)
					SBDumper.Dumper.writeString(
							TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
							"Cloud", SBDropboxDataStorage.class.getSimpleName(),
							TElDropboxDataStorage.class.getSimpleName(), "PaperDocsListContinue",
							docs.getString(i1));
			}

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
					"Cloud", SBDropboxDataStorage.class.getSimpleName(), TElDropboxDataStorage.class
							.getSimpleName(), "PaperDocsListContinue", "" + "NewCursor: "
							+ newCursor.toString());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
					"Cloud", SBDropboxDataStorage.class.getSimpleName(), TElDropboxDataStorage.class
							.getSimpleName(), "PaperDocsListContinue", "" + "HasMore: "
							+ SBUtils.sbBoolToStr(TSBBoolean.assign(hasMore)));
		}
	}

	/**
	 * This and the overloads below treat the name as a path identifier.
	 */
	public final void readBlock(String fileName, TElStream stream, long offset, long size, long[] blockSize) {
		readBlock(fileName, TSBDropboxDataStorageIdentifierType.ditPath, stream, offset, size, blockSize);
	}

	public final void readObject(String identifier, TElStream stream) throws ClassNotFoundException {
		readObject(identifier, TSBDropboxDataStorageIdentifierType.ditPath, stream);
	}

	/**
	 * Only the file content written to stream is kept, and the link metadata object is released at
	 * once.
	 */
	public final void readSharedLink(String url, String password, String path, TElStream stream) {
		TElDropboxDataStorageSharedLink res = sharingGetSharedLinkFile(url, password, path, stream, null);
		SBUtils.freeAndNil(new Object[]{res});
	}

	public final void renameObject(String fromPath, String toPath) {
		// Both extra flags are passed as false.
		renameObject(fromPath, toPath, false, false);
	}

	public final void renameObjects(TElStringList fromPaths, TElStringList toPaths, TSBString failedPath) {
		renameObjects(fromPaths, toPaths, false, false, failedPath);
	}

	/**
	 * Does nothing when no callback is set. Otherwise cancel is reset to false before each call,
	 * and a true value set by the callback aborts the operation with error 129042.
	 */
	public final void reportProgress(TSBDataStorageProgressFunc progressFunc, TSBDataStorageOperation operation,
			long current, long total) {
		TSBBoolean cancel;
		TSBDataStorageProgressFunc _progressFunc;

		cancel = new TSBBoolean();
		_progressFunc = ProgressFuncCopier.copyProgressFunc(progressFunc);
		if (_progressFunc.method.code != null) {
			TSBBoolean.assign(false).fpcDeepCopy(cancel);
			_progressFunc.invoke(operation, current, total, null, cancel);
			if (TSBBoolean.assign(cancel))
				throw new EElDropboxDataStorageError(129042, "Synchronous operation has been cancelled");
		}

	}

	/**
	 * The restore always happens on the server. With updateLocal false, the returned object is
	 * released, and the reference read back from the array is returned in its place.
	 */
	public final TElDropboxDataStorageFileSystemObject restoreObject(String path, String rev,
			boolean updateLocal) {
		TElDropboxDataStorageFileSystemObject result = null;
		result = filesRestore(path, rev);
		if (!updateLocal) {
			Object[] ref = {result};
			SBUtils.freeAndNil(ref);
			result = (TElDropboxDataStorageFileSystemObject) ref[0];
		}
		return result;
	}

	public final void search(String path, String query, int start, int maxResults, TSBDropboxSearchMode mode,
			TElDataStorageObjectList results, TSBBoolean more, TSBInteger nonExpandableStart) {
		filesSearch(path, query, start, maxResults, mode, results, more, nonExpandableStart);
	}

    public final boolean sharingCheckShareJobStatus(String asyncJobId, TSBString sharedFolderId)
    {
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", SBDropboxDataStorage.class.getSimpleName(), TElDropboxDataStorage.class.getSimpleName(), "SharingCheckShareJobStatus", "" + "AsyncJobID: " + asyncJobId);

        boolean complete = false;
        String tag = "";
        TElJsonObject json = new TElJsonObject();
        try
        {
            json.setStringValue("async_job_id", asyncJobId);
            TElJsonEntity jobj = performPost("https://api.dropboxapi.com/2/sharing/check_share_job_status", json, "application/json", 200, false);
            // The nested try blocks release the response and then the request on every path,
            // including the throws below.
            try
            {
                if (jobj instanceof TElJsonObject)
                {
                    // A missing ".tag" reads as "", so it falls through to the Unexpected message
                    // error.
                    tag = ((TElJsonObject)jobj).getStringValue(".tag", "");
                    // The result is true only for "complete". "in_progress" clears sharedFolderId
                    // and returns false, and any other tag throws.
                    if (SBStrUtils.stringEquals(tag, "complete"))
                    {
                    	TSBString.assign(((TElJsonObject)jobj).getStringValue("shared_folder_id")).fpcDeepCopy(sharedFolderId);
                        complete = true;
                    }
                    else if (SBStrUtils.stringEquals(tag, "in_progress"))
                    {
                        complete = false;
                        TSBString.assign("").fpcDeepCopy(sharedFolderId);
                    }
                    else
                        throw new EElDropboxDataStorageError(129035, "Unexpected message");
                }
                else
                    throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
            }
            finally
            {
                SBUtils.freeAndNil(new Object[]{jobj});
            }
        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{json});
        }

        TElDumper dumper1 = SBDumper.Dumper;
        if (dumper1 != null && dumper1.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", SBDropboxDataStorage.class.getSimpleName(), TElDropboxDataStorage.class.getSimpleName(), "SharingCheckShareJobStatus", "" + "SharedFolderID: " + sharedFolderId.toString());
        
        return complete;
    }
    
    @SuppressWarnings("null")
    public final TElDropboxDataStorageSharedFile sharingGetFileMetadata(String file, TElSet actions, TElDropboxDataStorageSharedFile outSharedFile)
    {
        TElSet _actions = TElSetCopier.copySet(actions);
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", SBDropboxDataStorage.class.getSimpleName(), TElDropboxDataStorage.class.getSimpleName(), "SharingGetFileMetadata", "" + "Identifier: " + file);
        TElDropboxDataStorageSharedFile result = null;

        TElJsonObject json = new TElJsonObject();
        try
        {
            json.setStringValue("file", file);
            // Actions are only sent when the set is not empty
            boolean hasActions = TElSet.not_equal(_actions, TElSet.assign(new AlgorithmBitSet()));
            if (hasActions)
            {
                TElJsonArray actionsJson = SBDropboxDataStorage.sharedFileActionsToJsonArray(_actions);
                try
                {
                    TElDumper dumper1 = SBDumper.Dumper;
                    if (dumper1 != null && dumper1.getLevel().fpcOrdinal() != 0)
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", SBDropboxDataStorage.class.getSimpleName(), TElDropboxDataStorage.class.getSimpleName(), "SharingGetFileMetadata", "" + "Actions: " + actionsJson.write());
                    json.setArray("actions", actionsJson);
                }
                finally
                {
                    SBUtils.freeAndNil(new Object[]{actionsJson});
                }
            }
            TElJsonEntity jobj = performPost("https://api.dropboxapi.com/2/sharing/get_file_metadata", json, "application/json", 200, true);
            try
            {
                if (jobj instanceof TElJsonObject)
                {
                    // The caller's outSharedFile is filled in place when given; otherwise a new
                    // object is created, and the caller then owns it.
                    result = outSharedFile == null ? new TElDropboxDataStorageSharedFile(this) : outSharedFile;
                    try
                    {
                        result.loadFromJSON((TElJsonObject)jobj);
                    }
                    catch (Exception e)
                    {
                        // Only an object created here is released on a load failure. A
                        // caller-supplied outSharedFile is never freed, so in liberal mode it is
                        // returned as loaded so far.
                        if (outSharedFile == null)
                        {
                            Object[] ref = {result};
                            SBUtils.freeAndNil(ref);
                            result = (TElDropboxDataStorageSharedFile) ref[0];
                        }
                        
                        // In liberal mode the load failure is logged instead of thrown. The method
                        // then returns null, or the caller's object, which may be partly filled.
                        if (!getLiberalMode())
                            throw e;
                        
                        TElDumper dumper2 = SBDumper.Dumper;
                        if (dumper2 != null && dumper2.getLevel().fpcOrdinal() != 0)
                            SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", SBDropboxDataStorage.class.getSimpleName(), TElDropboxDataStorage.class.getSimpleName(), "SharingGetFileMetadata", e);
                    }
                }
                else
                    throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
            }
            finally
            {
                SBUtils.freeAndNil(new Object[]{jobj});
            }
        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{json});
        }
        
        TElDumper dumper1 = SBDumper.Dumper;
        if (dumper1 != null && dumper1.getLevel().fpcOrdinal() != 0)
        {
            // result can be null here after a liberal-mode load failure, so it is checked before
            // logging.
            if (result != null)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", SBDropboxDataStorage.class.getSimpleName(), TElDropboxDataStorage.class.getSimpleName(), "SharingGetFileMetadata", "" + "Result ID: " + result.getID());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", SBDropboxDataStorage.class.getSimpleName(), TElDropboxDataStorage.class.getSimpleName(), "SharingGetFileMetadata", "" + "Result PathDisplay: " + result.getPathDisplay());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", SBDropboxDataStorage.class.getSimpleName(), TElDropboxDataStorage.class.getSimpleName(), "SharingGetFileMetadata", "" + "Result ParentSharedFolderID: " + result.getParentSharedFolderID());
            }
        }
        
        return result;
    }
}

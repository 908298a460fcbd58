package obnorix.Cloud;

import helpers.FpcHelper;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTP.Client.TElHTTPSClient;

public class TElDropboxDataStorage extends TElCustomDataStorage
{
	/**
	 * Parses the JSON carried in the Dropbox-API-Result header of the last response on
	 * FHttpClient, so call it only after a request on that client. If the header does not parse,
	 * it returns null after logging the exception instead of throwing.
	 */
	public final TElJsonEntity extractAPIResult() {
		TElHTTPSClient client = FHttpClient;
		byte[] ResultBytes = SBStrUtils.strToUTF8(client.getHeaderByName(client.getResponseHeaders(), "Dropbox-API-Result"));
		TElJsonEntity Result;
		try {
			Result = TElJsonEntity.read(ResultBytes);
		} catch (Exception e) {
			// Logging runs only when a dumper is installed and its level ordinal is non-zero. The
			// same gate guards every dump block in this class.
			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
				SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "ExtractAPIResult", e);
			}
			Result = null;
		}

		// releaseArray takes a holder array, so ResultBytes is wrapped in a one-slot array to
		// release the header bytes once parsing is done.
		byte[][] tempBytes = new byte[1][];
		FpcHelper.initByteArray(tempBytes, 0);
		tempBytes[0] = ResultBytes;
		SBUtils.releaseArray(tempBytes);

		// A null Result is not logged, because Result.write() would be called on it.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (Result != null)) {
			String[] tempStr = new String[1];
			FpcHelper.initStringArray(tempStr, 0);
			tempStr[0] = "";
			// the concatenation is written into tempStr[0]
			FpcHelper.concat("Result: ", Result.write(), tempStr);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "ExtractAPIResult", tempStr[0]);
		}

		return Result;
	}
	
	/**
	 * Copies one item and returns its metadata. It returns null when the response is not a JSON
	 * object. It also returns null when the metadata conversion fails in liberal mode; in strict
	 * mode that exception propagates.
	 */
	public final TElDropboxDataStorageFileSystemObject filesCopy(String SourcePath, String DestPath, boolean AllowSharedFolder, boolean AutoRename) {
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			String[] tempStr = new String[1];
			FpcHelper.initStringArray(tempStr, 0);
			tempStr[0] = "";
			FpcHelper.concat("SourcePath: ", SourcePath, tempStr);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesCopy", tempStr[0]);
			tempStr = new String[1];
			FpcHelper.initStringArray(tempStr, 0);
			tempStr[0] = "";
			FpcHelper.concat("DestPath: ", DestPath, tempStr);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesCopy", tempStr[0]);
			tempStr = new String[1];
			FpcHelper.initStringArray(tempStr, 0);
			tempStr[0] = "";
			FpcHelper.concat("AllowSharedFolder: ", SBUtils.sbBoolToStr(AllowSharedFolder), tempStr);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesCopy", tempStr[0]);
			tempStr = new String[1];
			FpcHelper.initStringArray(tempStr, 0);
			tempStr[0] = "";
			FpcHelper.concat("AutoRename: ", SBUtils.sbBoolToStr(AutoRename), tempStr);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesCopy", tempStr[0]);
		}

		TElJsonObject Request = new TElJsonObject();
		TElDropboxDataStorageFileSystemObject Result = null;
		try {
			Request.setStringValue("from_path", SourcePath);
			Request.setStringValue("to_path", DestPath);
			Request.setBooleanValue("allow_shared_folder", AllowSharedFolder);
			Request.setBooleanValue("autorename", AutoRename);
			TElJsonEntity JSONResult = performPost("https://api.dropboxapi.com/2/files/copy", Request, "application/json", 200, false);
			try {
				if (JSONResult instanceof TElJsonObject) {
					try {
						Result = createFileSystemObjectFromMetadataJSON(JSONResult);
					} catch (Exception e) {
						// Strict mode rethrows the conversion error unchanged. Liberal mode logs
						// it and returns null.
						if (!getLiberalMode()) {
							throw e;
						} else {
							if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
								SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesCopy", e);
							}

							Result = null;
						}
					}
					
				}
			} finally {
				// freeAndNil works through a one-slot holder, and the slot is read back so the
				// local sees the cleared reference. This runs even when the conversion above
				// throws.
				Object[] tempVar = new Object[] { JSONResult };
				SBUtils.freeAndNil(tempVar);
				JSONResult = ((TElJsonEntity) tempVar[0]);
			}
			
		} finally {
			// Request is released last, after the response, on both the normal and the exceptional
			// path.
			Object[] tempVar2 = new Object[] { Request };
			SBUtils.freeAndNil(tempVar2);
			Request = ((TElJsonObject) tempVar2[0]);
		}

		// The file-system object is logged only when one was produced. In liberal mode a failed
		// conversion leaves nothing to log.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (Result != null)) {
			String[] tempStr = new String[1];
			FpcHelper.initStringArray(tempStr, 0);
			tempStr[0] = "";
			FpcHelper.concat("Result Name: ", Result.getName(), tempStr);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesCopy", tempStr[0]);
			tempStr = new String[1];
			FpcHelper.initStringArray(tempStr, 0);
			tempStr[0] = "";
			FpcHelper.concat("Result PathDisplay: ", Result.getPathDisplay(), tempStr);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesCopy", tempStr[0]);
			tempStr = new String[1];
			FpcHelper.initStringArray(tempStr, 0);
			tempStr[0] = "";
			FpcHelper.concat("Result SearchMatchType: ", SBStrUtils.intToStr(Result.getSearchMatchType().fpcOrdinal()), tempStr);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesCopy", tempStr[0]);
		}

		return Result;
	}
	
	/**
	 * Source and destination lists are paired by index. Returns "" when the server reports the
	 * batch as complete. Returns the async job id when the copy continues in the background; pass
	 * that id to filesCopyBatchCheck.
	 */
	public final String filesCopyBatch(TElStringList SourcePaths, TElStringList DestPaths, boolean AllowSharedFolder, boolean AutoRename) {
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			
			// Null lists are only skipped for logging; the count check below reads both lists.
			if (SourcePaths != null) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesCopyBatch", "SourcePaths:");
				for (int i_1 = 0; i_1 < (SourcePaths.getCount()); i_1++) {
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesCopyBatch", SourcePaths.getString(i_1));
				}
			}

			if (DestPaths != null) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesCopyBatch", "DestPaths:");
				for (int i_2 = 0; i_2 < (DestPaths.getCount()); i_2++) {
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesCopyBatch", DestPaths.getString(i_2));
				}
			}

			String[] tempStr = new String[1];
			FpcHelper.initStringArray(tempStr, 0);
			tempStr[0] = "";
			FpcHelper.concat("AllowSharedFolder: ", SBUtils.sbBoolToStr(AllowSharedFolder), tempStr);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesCopyBatch", tempStr[0]);
			tempStr = new String[1];
			FpcHelper.initStringArray(tempStr, 0);
			tempStr[0] = "";
			FpcHelper.concat("AutoRename: ", SBUtils.sbBoolToStr(AutoRename), tempStr);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesCopyBatch", tempStr[0]);
		}

		// This check runs after the parameter dump, so mismatched lists still get logged. For
		// example, 3 sources and 2 destinations fail with 129030 before any request is built.
		if (DestPaths.getCount() != SourcePaths.getCount()) {
			throw new EElDropboxDataStorageError(129030, "Bad parameters");
		}

		TElJsonObject Request = new TElJsonObject();
		String Result;
		try {
			TElJsonArray RequestEntries = new TElJsonArray();
			try {
				// Each entry takes the i-th source and the i-th destination. Two empty lists send
				// an empty entries array.
				for (int i = 0; i < SourcePaths.getCount(); i++) {
					TElJsonObject JSONObjectEntry = new TElJsonObject();
					JSONObjectEntry.setStringValue("from_path", SourcePaths.getString(i));
					JSONObjectEntry.setStringValue("to_path", DestPaths.getString(i));
					RequestEntries.append(JSONObjectEntry);
				}

				Request.setArray("entries", RequestEntries);
			} finally {
				// The entries array is released here whether or not every entry was appended.
				Object[] tempVar = new Object[] { RequestEntries };
				SBUtils.freeAndNil(tempVar);
				RequestEntries = ((TElJsonArray) tempVar[0]);
			}
			
			Request.setBooleanValue("allow_shared_folder", AllowSharedFolder);
			Request.setBooleanValue("autorename", AutoRename);
			TElJsonEntity JSONResult = performPost("https://api.dropboxapi.com/2/files/copy_batch", Request, "application/json", 200, false);
			try {
				if (!(JSONResult instanceof TElJsonObject)) {
					throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
				}

				// A missing ".tag" reads as "" and falls through to the unexpected-message error.
				String resultTag = (((TElJsonObject)JSONResult).getStringValue(".tag", ""));
				if (SBStrUtils.stringEquals(resultTag, "complete")) {
					Result = "";
				} else {
					// Any tag other than "complete" or "async_job_id" is an error, not a result.
					if (SBStrUtils.stringEquals(resultTag, "async_job_id")) {
						Result = ((TElJsonObject)JSONResult).getStringValue("async_job_id", "");
					} else {
						throw new EElDropboxDataStorageError(129035, "Unexpected message");
					}

				}
			} finally {
				Object[] tempVar2 = new Object[] { JSONResult };
				SBUtils.freeAndNil(tempVar2);
				JSONResult = ((TElJsonEntity) tempVar2[0]);
			}
			
		} finally {
			Object[] tempVar3 = new Object[] { Request };
			SBUtils.freeAndNil(tempVar3);
			Request = ((TElJsonObject) tempVar3[0]);
		}

		// Unlike filesCopy, this always logs the result. An empty result means the batch completed
		// at once.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			String[] tempStr = new String[1];
			FpcHelper.initStringArray(tempStr, 0);
			tempStr[0] = "";
			FpcHelper.concat("Result: ", Result, tempStr);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesCopyBatch", tempStr[0]);
		}

		return Result;
	}
	
	/**
	 * Polls a job id from filesCopyBatch. Returns true for "complete" and false for "in_progress",
	 * so the caller keeps polling while it gets false. Any other tag or a non-object response
	 * throws.
	 */
	public final boolean filesCopyBatchCheck(String AsyncJobID) {
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			String[] tempStr = new String[1];
			FpcHelper.initStringArray(tempStr, 0);
			tempStr[0] = "";
			FpcHelper.concat("AsyncJobID: ", AsyncJobID, tempStr);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesCopyBatchCheck", tempStr[0]);
		}

		TElJsonObject Request = new TElJsonObject();
		boolean Result;
		try {
			Request.setStringValue("async_job_id", AsyncJobID);
			TElJsonEntity JSONResult = performPost("https://api.dropboxapi.com/2/files/copy_batch/check", Request, "application/json", 200, false);
			try {
				if (!(JSONResult instanceof TElJsonObject)) {
					throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
				}

				String resultTag = (((TElJsonObject)JSONResult).getStringValue(".tag", ""));
				if (SBStrUtils.stringEquals(resultTag, "complete")) {
					Result = true;
				} else {
					if (SBStrUtils.stringEquals(resultTag, "in_progress")) {
						Result = false;
					} else {
						throw new EElDropboxDataStorageError(129035, "Unexpected message");
					}

				}
			} finally {
				Object[] tempVar = new Object[] { JSONResult };
				SBUtils.freeAndNil(tempVar);
				JSONResult = ((TElJsonEntity) tempVar[0]);
			}
			
		} finally {
			Object[] tempVar2 = new Object[] { Request };
			SBUtils.freeAndNil(tempVar2);
			Request = ((TElJsonObject) tempVar2[0]);
		}

		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			String[] tempStr = new String[1];
			FpcHelper.initStringArray(tempStr, 0);
			tempStr[0] = "";
			FpcHelper.concat("Result: ", SBUtils.sbBoolToStr(Result), tempStr);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesCopyBatchCheck", tempStr[0]);
		}

		return Result;
	}
	
	/**
	 * Saves the item behind a copy reference at Path and returns the object built from the
	 * response's "metadata" member. A non-object response throws 129061, whereas filesCopy returns
	 * null in that case. Conversion errors follow the same liberal-mode rule as filesCopy.
	 */
	public final TElDropboxDataStorageFileSystemObject filesCopyReferenceSave(String CopyRef, String Path) {
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			String[] tempStr = new String[1];
			FpcHelper.initStringArray(tempStr, 0);
			tempStr[0] = "";
			FpcHelper.concat("CopyRef: ", CopyRef, tempStr);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesCopyReferenceSave", tempStr[0]);
			tempStr = new String[1];
			FpcHelper.initStringArray(tempStr, 0);
			tempStr[0] = "";
			FpcHelper.concat("DestPath: ", Path, tempStr);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesCopyReferenceSave", tempStr[0]);
		}

		TElJsonObject Request = new TElJsonObject();
		TElDropboxDataStorageFileSystemObject Result = null;
		try {
			Request.setStringValue("copy_reference", CopyRef);
			Request.setStringValue("path", Path);
			TElJsonEntity JSONResult = performPost("https://api.dropboxapi.com/2/files/copy_reference/save", Request, "application/json", 200, false);
			try {
				if (!(JSONResult instanceof TElJsonObject)) {
					throw new EElDropboxDataStorageError(129061, "Failed to get copy reference");
				}

				// This object is not released separately; only the enclosing response is freed
				// below.
				TElJsonObject fileObject = (((TElJsonObject)JSONResult).getObjectIfExists("metadata"));
				try {
					Result = createFileSystemObjectFromMetadataJSON(fileObject); 
				} catch (Exception e) {
					if (!getLiberalMode()) {
						throw e;
					} else {
						if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
							SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesCopyReferenceSave", e);
						}

						Result = null;
					}
				}
			} finally {
				Object[] tempVar = new Object[] { JSONResult };
				SBUtils.freeAndNil(tempVar);
				JSONResult = ((TElJsonEntity) tempVar[0]);
			}
			
		} finally {
			Object[] tempVar2 = new Object[] { Request };
			SBUtils.freeAndNil(tempVar2);
			Request = ((TElJsonObject) tempVar2[0]);
		}

		// Logging is skipped when conversion yielded null in liberal mode.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (Result != null)) {
			String[] tempStr = new String[1];
			FpcHelper.initStringArray(tempStr, 0);
			tempStr[0] = "";
			FpcHelper.concat("Result Name: ", Result.getName(), tempStr);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesCopyReferenceSave", tempStr[0]);
			tempStr = new String[1];
			FpcHelper.initStringArray(tempStr, 0);
			tempStr[0] = "";
			FpcHelper.concat("Result PathDisplay: ", Result.getPathDisplay(), tempStr);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesCopyReferenceSave", tempStr[0]);
			tempStr = new String[1];
			FpcHelper.initStringArray(tempStr, 0);
			tempStr[0] = "";
			FpcHelper.concat("Result SearchMatchType: ", SBStrUtils.intToStr(Result.getSearchMatchType().fpcOrdinal()), tempStr);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesCopyReferenceSave", tempStr[0]);
		}

		return Result;
	}
	
	/**
	 * HTTPS client whose response headers extractAPIResult reads.
	 */
	protected TElHTTPSClient FHttpClient;
}

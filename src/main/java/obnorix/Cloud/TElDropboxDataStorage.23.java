package obnorix.Cloud;

import support.ArrayHelper;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBDumperDetailLevel;

// This excerpt of TElDropboxDataStorage holds the Dropbox file operations that post a request,
// parse the JSON reply and write debug output: move batch check, permanent delete, restore,
// save URL and save URL job status checks.
// Members used here, declared elsewhere in the class:
//   public final TElDropboxDataStorageFileSystemObject createFileSystemObjectFromMetadataJSON(TElJsonEntity entity)
//   public boolean getLiberalMode()
//   public final TElJsonEntity performPost(String s, TElJsonObject object, String s1, int i, boolean z)
public class TElDropboxDataStorage extends TElCustomDataStorage {

	/**
	 * Polls a move batch job by its ID. Returns true once the job is complete and false while it
	 * is in progress. A non-object reply throws 129060, and any other tag throws 129035.
	 */
	public final boolean filesMoveBatchCheck(String AAsyncJobID) {
		boolean result;
		TElJsonEntity json;
		result = false;
		// The message is built only when a dumper exists and its level is not the first one, so
		// silent runs skip the string work.
		if (((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))) {
			String[] msg = new String[1];
			ArrayHelper.initialize(msg, 0);
			msg[0] = "";
			ArrayHelper.concat("AsyncJobID: ", AAsyncJobID, msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesMoveBatchCheck", msg[0]);
		}
		TElJsonObject request = new TElJsonObject();
		try {
			request.setStringValue("async_job_id", AAsyncJobID);
			json = performPost("https://api.dropboxapi.com/2/files/move_batch/check", (TElJsonObject)request, "application/json", 200, false);
			try {
				if (!(json instanceof TElJsonObject)) {
					throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
				}
				String tag = ((TElJsonObject)json).getStringValue(".tag", "");
				// A missing tag reads as an empty string, which matches neither branch, so it
				// raises 129035 like any unknown tag.
				if (SBStrUtils.stringEquals(tag, "complete")) {
					result = true;
				}
				else if (SBStrUtils.stringEquals(tag, "in_progress")) {
					result = false;
				}
				else {
					throw new EElDropboxDataStorageError(129035, "Unexpected message");
				}
			}
			finally {
				// The reply is freed in this finally, so it is released even when the tag check
				// throws, and always before the request.
				SBUtils.freeAndNil(((Object[])new Object[]{ json }));
			}
		}
		finally {
			// The request is freed even when performPost throws, in which case the inner finally
			// never runs.
			SBUtils.freeAndNil(((Object[])new Object[]{ request }));
		}
		if (((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))) {
			String[] msg = new String[1];
			ArrayHelper.initialize(msg, 0);
			msg[0] = "";
			ArrayHelper.concat("Result: ", SBUtils.sbBoolToStr(result), msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesMoveBatchCheck", msg[0]);
		}
		return result;
	}

	/**
	 * Permanently deletes the entry at APath and returns its metadata as a new object, or null
	 * when the reply is not an object or cannot be parsed.
	 */
	public final TElDropboxDataStorageFileSystemObject filesPermanentlyDelete(String APath) {
		TElDropboxDataStorageFileSystemObject result;
		TElJsonEntity json;
		result = null;
		if (((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))) {
			String[] msg = new String[1];
			ArrayHelper.initialize(msg, 0);
			msg[0] = "";
			ArrayHelper.concat("Path: ", APath, msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesPermanentlyDelete", msg[0]);
		}
		TElJsonObject request = new TElJsonObject();
		try {
			request.setStringValue("path", APath);
			json = performPost("https://api.dropboxapi.com/2/files/permanently_delete", (TElJsonObject)request, "application/json", 200, false);
			try {
				// A reply that is not a JSON object is not treated as an error here: the method
				// returns null, unlike the tag-checking methods, which throw 129060.
				if ((json instanceof TElJsonObject)) {
					try {
						result = createFileSystemObjectFromMetadataJSON(json);
					}
					catch (Exception ignoredException) {
						if (((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))) {
							SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesPermanentlyDelete", ignoredException);
						}
						result = null;
					}
				}
			}
			finally {
				SBUtils.freeAndNil(((Object[])new Object[]{ json }));
			}
		}
		finally {
			SBUtils.freeAndNil(((Object[])new Object[]{ request }));
		}
		if (((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))) {
			// Result details are logged only for a non-null result, because the getters would fail
			// on null.
			if (result != null) {
				String[] msg = new String[1];
				ArrayHelper.initialize(msg, 0);
				msg[0] = "";
				ArrayHelper.concat("Result Name: ", result.getName(), msg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesPermanentlyDelete", msg[0]);
				String[] msg1 = new String[1];
				ArrayHelper.initialize(msg1, 0);
				msg1[0] = "";
				ArrayHelper.concat("Result PathDisplay: ", result.getPathDisplay(), msg1);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesPermanentlyDelete", msg1[0]);
				String[] msg2 = new String[1];
				ArrayHelper.initialize(msg2, 0);
				msg2[0] = "";
				ArrayHelper.concat("Result SearchMatchType: ", SBStrUtils.intToStr(result.getSearchMatchType().fpcOrdinal()), msg2);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesPermanentlyDelete", msg2[0]);
			}
		}
		return result;
	}

	/**
	 * Restores APath to revision ARev and returns the restored file as a new object. Returns null
	 * when the reply is not an object, or when loading fails in liberal mode.
	 */
	public final TElDropboxDataStorageFileSystemObject filesRestore(String APath, String ARev) {
		TElDropboxDataStorageFileSystemObject result;
		TElJsonEntity json;
		result = null;
		if (((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))) {
			String[] msg = new String[1];
			ArrayHelper.initialize(msg, 0);
			msg[0] = "";
			ArrayHelper.concat("Path: ", APath, msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesRestore", msg[0]);
			String[] msg1 = new String[1];
			ArrayHelper.initialize(msg1, 0);
			msg1[0] = "";
			ArrayHelper.concat("Rev: ", ARev, msg1);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesRestore", msg1[0]);
		}
		TElJsonObject request = new TElJsonObject();
		try {
			request.setStringValue("path", APath);
			request.setStringValue("rev", ARev);
			json = performPost("https://api.dropboxapi.com/2/files/restore", (TElJsonObject)request, "application/json", 200, false);
			try {
				if ((json instanceof TElJsonObject)) {
					TElDropboxDataStorageFile file = null;
					try {
						file = new TElDropboxDataStorageFile(this);
						file.loadFromJSON((TElJsonObject)json);
						result = file;
					}
					catch (Exception ex) {
						// The partly loaded file is freed before it is rethrown or discarded, so a
						// failed load never leaks the object or returns it half filled.
						SBUtils.freeAndNil(((Object[])new Object[]{ file }));
						// Outside liberal mode the load error reaches the caller. In liberal mode
						// it is only logged and the result stays null.
						if (!getLiberalMode()) {
							throw ex;
						}
						if (((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))) {
							SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesRestore", ex);
						}
					}
				}
			}
			finally {
				SBUtils.freeAndNil(((Object[])new Object[]{ json }));
			}
		}
		finally {
			SBUtils.freeAndNil(((Object[])new Object[]{ request }));
		}
		if (((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))) {
			if (result != null) {
				String[] msg = new String[1];
				ArrayHelper.initialize(msg, 0);
				msg[0] = "";
				ArrayHelper.concat("Result Name: ", result.getName(), msg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesRestore", msg[0]);
				String[] msg1 = new String[1];
				ArrayHelper.initialize(msg1, 0);
				msg1[0] = "";
				ArrayHelper.concat("Result PathDisplay: ", result.getPathDisplay(), msg1);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesRestore", msg1[0]);
				String[] msg2 = new String[1];
				ArrayHelper.initialize(msg2, 0);
				msg2[0] = "";
				ArrayHelper.concat("Result SearchMatchType: ", SBStrUtils.intToStr(result.getSearchMatchType().fpcOrdinal()), msg2);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesRestore", msg2[0]);
			}
		}
		return result;
	}

	/**
	 * Starts saving AURL to APath. Returns an empty string when the save is already complete, or
	 * else the async job ID to pass to filesSaveURLCheckJobStatus. A non-object reply or an
	 * unknown tag throws.
	 */
	public final String filesSaveURL(String APath, String AURL) {
		String result;
		TElJsonEntity json;
		result = "";
		if (((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))) {
			String[] msg = new String[1];
			ArrayHelper.initialize(msg, 0);
			msg[0] = "";
			ArrayHelper.concat("Path: ", APath, msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesSaveURL", msg[0]);
			String[] msg1 = new String[1];
			ArrayHelper.initialize(msg1, 0);
			msg1[0] = "";
			ArrayHelper.concat("URL: ", AURL, msg1);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesSaveURL", msg1[0]);
		}
		TElJsonObject request = new TElJsonObject();
		try {
			request.setStringValue("path", APath);
			request.setStringValue("url", AURL);
			json = performPost("https://api.dropboxapi.com/2/files/save_url", (TElJsonObject)request, "application/json", 200, false);
			try {
				if (!(json instanceof TElJsonObject)) {
					throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
				}
				String tag = ((TElJsonObject)json).getStringValue(".tag", "");
				if (SBStrUtils.stringEquals(tag, "complete")) {
					// An empty result means the save finished synchronously and there is no job to
					// poll.
					result = "";
				}
				else if (SBStrUtils.stringEquals(tag, "async_job_id")) {
					// A reply tagged async_job_id that lacks the field also yields an empty
					// string, which the caller cannot tell apart from a completed save.
					result = ((TElJsonObject)json).getStringValue("async_job_id", "");
				}
				else {
					throw new EElDropboxDataStorageError(129035, "Unexpected message");
				}
			}
			finally {
				SBUtils.freeAndNil(((Object[])new Object[]{ json }));
			}
		}
		finally {
			SBUtils.freeAndNil(((Object[])new Object[]{ request }));
		}
		if (((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))) {
			String[] msg = new String[1];
			ArrayHelper.initialize(msg, 0);
			msg[0] = "";
			ArrayHelper.concat("Result: ", result, msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesSaveURL", msg[0]);
		}
		return result;
	}

	/**
	 * Polls a save URL job. Returns true on complete and false on in_progress. A non-object reply
	 * throws 129060 and any other tag throws 129035, so the caller keeps polling only while this
	 * returns false.
	 */
	public final boolean filesSaveURLCheckJobStatus(String AAsyncJobID) {
		boolean result;
		TElJsonEntity json;
		result = false;
		if (((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))) {
			String[] msg = new String[1];
			ArrayHelper.initialize(msg, 0);
			msg[0] = "";
			ArrayHelper.concat("AsyncJobID: ", AAsyncJobID, msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesSaveURLCheckJobStatus", msg[0]);
		}
		TElJsonObject request = new TElJsonObject();
		try {
			request.setStringValue("async_job_id", AAsyncJobID);
			json = performPost("https://api.dropboxapi.com/2/files/save_url/check_job_status", (TElJsonObject)request, "application/json", 200, false);
			try {
				if (!(json instanceof TElJsonObject)) {
					throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
				}
				String tag = ((TElJsonObject)json).getStringValue(".tag", "");
				if (SBStrUtils.stringEquals(tag, "complete")) {
					result = true;
				}
				else if (SBStrUtils.stringEquals(tag, "in_progress")) {
					result = false;
				}
				else {
					throw new EElDropboxDataStorageError(129035, "Unexpected message");
				}
			}
			finally {
				SBUtils.freeAndNil(((Object[])new Object[]{ json }));
			}
		}
		finally {
			SBUtils.freeAndNil(((Object[])new Object[]{ request }));
		}
		if (((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))) {
			String[] msg = new String[1];
			ArrayHelper.initialize(msg, 0);
			msg[0] = "";
			ArrayHelper.concat("Result: ", SBUtils.sbBoolToStr(result), msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesSaveURLCheckJobStatus", msg[0]);
		}
		return result;
	}
}

package obnorix.Cloud;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;

// Dropbox storage: creates, deletes and batch-deletes files and folders through the Dropbox HTTP API,
// with debug dumping of inputs and results.
public class TElDropboxDataStorage extends TElCustomDataStorage
{

	/**
	 * Creates a folder at the given path and returns its metadata; any response that is not a JSON
	 * object raises an error.
	 */
	public final TElDropboxDataStorageFolder filesCreateFolder(String value, boolean autoRename)
	{
		try
		{
			TElDropboxDataStorageFolder result;
			result = null;

			if (SBDumper.Dumper != null)
			{
				// Dump output is written only when the dumper level has a nonzero ordinal.
				if ((SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesCreateFolder", "Path: " + value);
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesCreateFolder", "AutoRename: " + SBUtils.sbBoolToStr(autoRename));
				}
			}

			{
				TElJsonObject obj_req = new TElJsonObject();

				try
				{
					TElJsonEntity obj_resp = null;

					try
					{
						obj_req.setStringValue("path", value);
						obj_req.setBooleanValue("autorename", autoRename);

						obj_resp = performPost("https://api.dropboxapi.com/2/files/create_folder", obj_req, "application/json", 200, false);

						if (obj_resp instanceof TElJsonObject)
						{
							result = new TElDropboxDataStorageFolder(this);
							try
							{
								result.loadFromJSON(((TElJsonObject)obj_resp));
							}
							catch (Throwable e)
							{
								// the folder is handed to the caller only when it was loaded successfully
								SBUtils.freeAndNil(new Object[] {result});
								throw e;
							}
						}
						else
						{
							throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
						}
					}
					finally
					{
						// The response is freed on every path, whether or not building the folder
						// from it succeeded.
						SBUtils.freeAndNil(new Object[] {obj_resp});
					}
				}
				finally
				{
					SBUtils.freeAndNil(new Object[] {obj_req});
				}
			}

			if (SBDumper.Dumper != null)
			{
				if ((SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
				{
					// The result is never null here: every path that leaves it unset has already
					// thrown.
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesCreateFolder", "Result ID: " + result.getID());
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesCreateFolder", "Result SharedFolderID: " + result.getSharedFolderID());
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesCreateFolder", "Result PathDisplay: " + result.getPathDisplay());
				}
			}

			return result;
		}
		catch (Throwable thrown)
		{
			// Every throwable from the body, checked or not, goes out through rethrow$.
			throw rethrow$(thrown);
		}
	}

	/**
	 * Deletes the file or folder at the given path and returns its metadata, or null when none
	 * could be built from the response.
	 */
	public final TElDropboxDataStorageFileSystemObject filesDelete(String value)
	{
		try
		{
			TElDropboxDataStorageFileSystemObject result;
			result = null;

			if (SBDumper.Dumper != null)
			{
				if ((SBDumper.Dumper.getLevel().fpcOrdinal() != 0))	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesDelete", "Path: " + value);
			}

			{
				TElJsonObject obj_req = new TElJsonObject();

				try
				{
					TElJsonEntity obj_resp = null;

					try
					{
						obj_req.setStringValue("path", value);

						obj_resp = performPost("https://api.dropboxapi.com/2/files/delete", obj_req, "application/json", 200, false);

						if (obj_resp instanceof TElJsonObject)
						{
							try
							{
								// A response that is not a JSON object, or whose metadata cannot
								// be parsed, makes this method return null instead of throwing;
								// the parse error only goes to the dump.
								result = createFileSystemObjectFromMetadataJSON(obj_resp);
							}
							catch (Exception ee)
							{
								if (SBDumper.Dumper != null)
								{
									if ((SBDumper.Dumper.getLevel().fpcOrdinal() != 0))	SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesDelete", ee);
								}
								result = null;
							}
						}
					}
					finally
					{
						SBUtils.freeAndNil(new Object[] {obj_resp});
					}

				}
				finally
				{
					SBUtils.freeAndNil(new Object[] {obj_req});
				}

			}

			if (SBDumper.Dumper != null)
			{
				// The result is checked for null here because a failed or skipped parse leaves it
				// null.
				if ((SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && result != null)
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesDelete", "Result Name: " + result.getName());
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesDelete", "Result PathDisplay: " + result.getPathDisplay());
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesDelete", "Result SearchMatchType: " + SBStrUtils.intToStr(result.getSearchMatchType().fpcOrdinal()));
				}
			}

			return result;
		}
		catch (Throwable thrown)
		{
			throw rethrow$(thrown);
		}
	}

	/**
	 * Returns an empty string when the batch finished at once; otherwise returns the async job ID
	 * to pass to filesDeleteBatchCheck.
	 */
	public final String filesDeleteBatch(TElStringList value)
	{
		String result;
		result = "";

		if (SBDumper.Dumper != null)
		{
			if ((SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			{
				// The dump skips listing paths when the list is null.
				if (value != null)
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesDeleteBatch", "Paths:");

					{
						int index = -1;
						int lastIndex = value.getCount() - 1;

						if (lastIndex >= 0)
						{
							do
							{
								index = index + 1;

									SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesDeleteBatch", value.getString(index));
							}
							while (!(lastIndex <= index));
						}
					}
				}
			}
		}

		{
			TElJsonObject obj_req = new TElJsonObject();

			try
			{

				{
					TElJsonArray obj_entries = new TElJsonArray();

					try
					{

						{
							int index = -1;
							int lastIndex = value.getCount() - 1;

							// An empty list sends an empty entries array. With, say, three paths,
							// the do-while visits indexes 0, 1 and 2.
							if (lastIndex >= 0)
							{
								do
								{
									index = index + 1;

									{
										TElJsonObject obj_entry = new TElJsonObject();
										obj_entry.setStringValue("path", value.getString(index));
										obj_entries.append(obj_entry);
									}
								}
								while (!(lastIndex <= index));
							}
						}
						obj_req.setArray("entries", obj_entries);
					}
					finally
					{
						SBUtils.freeAndNil(new Object[] {obj_entries});
					}
				}

				TElJsonEntity obj_resp = performPost("https://api.dropboxapi.com/2/files/delete_batch", obj_req, "application/json", 200, false);

				try
				{
					if (obj_resp instanceof TElJsonObject)
					{
						// Only the "complete" and "async_job_id" tags are accepted; any other tag
						// raises an error instead of returning a result.
						String tag = ((TElJsonObject)obj_resp).getStringValue(".tag", "");
						if (SBStrUtils.stringEquals(tag, "complete"))
						{
							result = "";
						}
						else if (SBStrUtils.stringEquals(tag, "async_job_id"))
						{
							result = ((TElJsonObject)obj_resp).getStringValue("async_job_id", "");
						}
						else
						{
							throw new EElDropboxDataStorageError(129035, "Unexpected message");
						}
					}
					else
					{
						throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
					}
				}
				finally
				{
					SBUtils.freeAndNil(new Object[] {obj_resp});
				}
			}
			finally
			{
				SBUtils.freeAndNil(new Object[] {obj_req});
			}

		}

		if (SBDumper.Dumper != null)
		{
			if ((SBDumper.Dumper.getLevel().fpcOrdinal() != 0))	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesDeleteBatch", "Result: " + result);
		}

		return result;
	}

	/**
	 * Returns true once the job has completed and false while it is still in progress, so the
	 * caller repeats the check until it is true. Any other tag raises an error.
	 */
	public final boolean filesDeleteBatchCheck(String value)
	{
		boolean result;
		result = false;

		if (SBDumper.Dumper != null)
		{
			if ((SBDumper.Dumper.getLevel().fpcOrdinal() != 0))	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesDeleteBatchCheck", "AsyncJobID: " + value);
		}

		{
			TElJsonObject obj_req = new TElJsonObject();
			try
			{
				obj_req.setStringValue("async_job_id", value);
				TElJsonEntity obj_resp = performPost("https://api.dropboxapi.com/2/files/delete_batch/check", obj_req, "application/json", 200, false);

					try
					{
						if (obj_resp instanceof TElJsonObject)
						{
							String tag = ((TElJsonObject)obj_resp).getStringValue(".tag", "");
							if (SBStrUtils.stringEquals(tag, "complete"))
							{
								result = true;
							}
							else if (SBStrUtils.stringEquals(tag, "in_progress"))
							{
								result = false;
							}
							else
							{
								throw new EElDropboxDataStorageError(129035, "Unexpected message");
							}
						}
						else
						{
							throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
						}

					}
					finally
					{
						SBUtils.freeAndNil(new Object[] {obj_resp});
					}

			}
			finally
			{
				SBUtils.freeAndNil(new Object[] {obj_req});
			}

		}

		if (SBDumper.Dumper != null)
		{
			if ((SBDumper.Dumper.getLevel().fpcOrdinal() != 0))	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesDeleteBatchCheck", "Result: " + SBUtils.sbBoolToStr(result));
		}

		return result;
	}

}

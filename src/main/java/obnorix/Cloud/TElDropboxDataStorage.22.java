package obnorix.Cloud;

import support.ArrayHelper;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;

public class TElDropboxDataStorage extends TElCustomDataStorage 
{
	public final void filesListRevisions(String aPath, int aMaxRevisions, TElDataStorageObjectList aRentries, TSBBoolean aDeleted) 
	{
		try
		{
			TElJsonObject req;
			TElJsonEntity jResponse;
			TElDropboxDataStorageFile dropboxDataStorageFile;
			TElJsonArray jArr;
			TElDumper dumper;
			String[] msg;

			dumper = SBDumper.Dumper;
			// Log messages are built only when a dumper exists and its level is not the lowest
			// ordinal, so the string work is skipped when logging is off.
			if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
			{
				msg = new String[1];
				ArrayHelper.initStrings(msg, 0);
				msg[0] = "";
				ArrayHelper.concat("Path: ", aPath, msg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesListRevisions", msg[0]);
				msg = new String[1];
				ArrayHelper.initStrings(msg, 0);
				msg[0] = "";
				ArrayHelper.concat("MaxRevisions: ", SBStrUtils.intToStr(aMaxRevisions), msg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesListRevisions", msg[0]);
			}
			req = new TElJsonObject();
			try
			{
				// A zero or negative limit becomes 100, so -5 and 0 both request up to 100
				// revisions, while 7 stays 7.
				if (aMaxRevisions <= 0) aMaxRevisions = 100;
				req.setStringValue("path", aPath);
				req.setIntegerValue("limit", aMaxRevisions);
				jResponse = performPost("https://api.dropboxapi.com/2/files/list_revisions", req, "application/json", 200, false);
				try
				{
					// Any response that is not a JSON object is rejected with 129060 before any
					// field is read.
					if (!(jResponse instanceof TElJsonObject))
						throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
					// A missing is_deleted field counts as false, and the value is copied into the
					// caller's aDeleted holder, which acts as an out parameter.
					TSBBoolean.assign(((TElJsonObject)jResponse).getBooleanValue("is_deleted", false)).fpcDeepCopy(aDeleted);
					jArr = ((TElJsonObject)jResponse).getArrayIfExists("entries");
					if (jArr != null)
					{
						for (int I = 0; I <= jArr.getLength() - 1; I++)
						{
							// Array items that are not JSON objects are skipped without error.
							if (jArr.getItem(I) instanceof TElJsonObject)
							{
								dropboxDataStorageFile = new TElDropboxDataStorageFile(this);
								try
								{
									dropboxDataStorageFile.loadFromJSON((TElJsonObject)jArr.getItem(I));
									// Entries are appended and aRentries is never cleared, so
									// anything already in it stays, as do entries added before a
									// later failure.
									dropboxDataStorageFile.addToList(aRentries);
								}
								catch(java.lang.Exception dropboxDataStorageFile_iteration)
								{
									// A file object whose entry failed is released here. In
									// liberal mode the error is only logged and the loop goes on
									// to the next entry; otherwise the exception ends the call.
									Object[] os = {dropboxDataStorageFile};
									SBUtils.freeAndNil(os);
									dropboxDataStorageFile = (TElDropboxDataStorageFile) os[0];
									if (!getLiberalMode())
										throw dropboxDataStorageFile_iteration;
									else
									{
										dumper = SBDumper.Dumper;
										if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
											SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesListRevisions", dropboxDataStorageFile_iteration); 
									}

								}

							}

						}

					}

				}
				finally
				{
					// The response is released whether parsing succeeded or threw.
					Object[] os = {jResponse};
					SBUtils.freeAndNil(os);
				}
			}
			finally
			{
				Object[] os = {req};
				SBUtils.freeAndNil(os);
			}

			dumper = SBDumper.Dumper;
			if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) 
			{
				// This log covers every object in aRentries, including any that were there before
				// the call.
				if (aRentries != null) 
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesListRevisions", "Objects:"); 
					for (int i = 0; i <= aRentries.getCount() - 1; i++)
					{
						msg = new String[1];
						ArrayHelper.initStrings(msg, 0);
						msg[0] = "";
						ArrayHelper.concat("Name: ", aRentries.getObject(i).getName(), msg);
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesListRevisions", msg[0]); 
						msg = new String[1];
						ArrayHelper.initStrings(msg, 0);
						msg[0] = "";
						ArrayHelper.concat("PathDisplay: ", ((TElDropboxDataStorageFileSystemObject)aRentries.getObject(i)).getPathDisplay(), msg);
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesListRevisions", msg[0]); 
						msg = new String[1];
						ArrayHelper.initStrings(msg, 0);
						msg[0] = "";
						ArrayHelper.concat("SearchMatchType: ", SBStrUtils.intToStr(((TElDropboxDataStorageFileSystemObject)aRentries.getObject(i)).getSearchMatchType().fpcOrdinal()), msg);
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesListRevisions", msg[0]); 
					}

				}

				msg = new String[1];
				ArrayHelper.initStrings(msg, 0);
				msg[0] = "";
				ArrayHelper.concat("IsDeleted: ", SBUtils.sbBoolToStr(TSBBoolean.assign(aDeleted)), msg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesListRevisions", msg[0]); 
			}
		}
		catch (Throwable undeclared$)
		{
			// This wraps anything thrown, including checked exceptions, because the method
			// declares none.
			throw rethrow$(undeclared$);
		}

	}
	/**
	 * If aResult is null, a new object is built from the response and returned, and the caller
	 * takes ownership of it. Otherwise aResult is filled in and returned.
	 */
	public final TElDropboxDataStorageFileSystemObject filesMove(String aSrcPath, String aDestPath, boolean allowSharedFolder, boolean autoRename, TElDropboxDataStorageFileSystemObject aResult) 
	{
		try
		{
			TElDropboxDataStorageFileSystemObject tmpResult;
			TElJsonObject jObj;
			TElJsonEntity jEnt;
			TElDumper dumper;
			String[] msg;

			dumper = SBDumper.Dumper;
			if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
			{
				msg = new String[1];
				ArrayHelper.initStrings(msg, 0);
				msg[0] = "";
				ArrayHelper.concat("SrcPath: ", aSrcPath, msg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesMove", msg[0]); 
				msg = new String[1];
				ArrayHelper.initStrings(msg, 0);
				msg[0] = "";
				ArrayHelper.concat("DestPath: ", aDestPath, msg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesMove", msg[0]); 
				msg = new String[1];
				ArrayHelper.initStrings(msg, 0);
				msg[0] = "";
				ArrayHelper.concat("AllowSharedFolder: ", SBUtils.sbBoolToStr(allowSharedFolder), msg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesMove", msg[0]); 
				msg = new String[1];
				ArrayHelper.initStrings(msg, 0);
				msg[0] = "";
				ArrayHelper.concat("AutoRename: ", SBUtils.sbBoolToStr(autoRename), msg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesMove", msg[0]); 
			}
			jObj = new TElJsonObject();
			try
			{
				jObj.setStringValue("from_path", aSrcPath);
				jObj.setStringValue("to_path", aDestPath);
				jObj.setBooleanValue("allow_shared_folder", allowSharedFolder);
				jObj.setBooleanValue("autorename", autoRename);
				jEnt = performPost("https://api.dropboxapi.com/2/files/move", jObj, "application/json", 200, false);
				try
				{
					if (!(jEnt instanceof TElJsonObject))
						throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
					// This is preset so the caller's object is returned even if loading it fails
					// in liberal mode.
					tmpResult = aResult;
					try
					{
						if (aResult == null)
							tmpResult = createFileSystemObjectFromMetadataJSON(jEnt);
						else
							aResult.loadFromJSON((TElJsonObject)jEnt);
					}
					catch(java.lang.Exception ex)
					{
						// a caller-supplied object is kept, a newly created one is released
						if (aResult == null)
						{
							// freeAndNil leaves null in os[0], so a failed new object makes the
							// method return null in liberal mode.
							Object[] os = {tmpResult};
							SBUtils.freeAndNil(os);
							tmpResult = (TElDropboxDataStorageFileSystemObject) os[0];
						}
						if (!getLiberalMode())
						throw ex;
						else
						{
							dumper = SBDumper.Dumper;
							if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
								SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesMove", ex); 

						}

					}

				}
				finally
				{
					Object[] os = {jEnt};
					SBUtils.freeAndNil(os);
				}
			}
			finally
			{
				Object[] os = {jObj};
				SBUtils.freeAndNil(os);
			}

			dumper = SBDumper.Dumper;
			// tmpResult can be null here after a liberal-mode failure, so result logging is
			// skipped in that case.
			if (dumper != null && dumper.getLevel().fpcOrdinal() != 0 && (tmpResult != null)) 
			{

				msg = new String[1];
				ArrayHelper.initStrings(msg, 0);
				msg[0] = "";
				ArrayHelper.concat("Result Name: ", tmpResult.getName(), msg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesMove", msg[0]); 
				msg = new String[1];
				ArrayHelper.initStrings(msg, 0);
				msg[0] = "";
				ArrayHelper.concat("Result PathDisplay: ", tmpResult.getPathDisplay(), msg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesMove", msg[0]); 
				msg = new String[1];
				ArrayHelper.initStrings(msg, 0);
				msg[0] = "";
				ArrayHelper.concat("Result SearchMatchType: ", SBStrUtils.intToStr(tmpResult.getSearchMatchType().fpcOrdinal()), msg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesMove", msg[0]); 
			}

			return tmpResult;
		}
		catch (Throwable undeclared$)
		{
			throw rethrow$(undeclared$);
		}
	}
	/**
	 * Moves each source path to the destination path at the same index in a single request.
	 * Returns an empty string when the server reports the batch as complete, or the async job id
	 * when the work continues server-side.
	 */
	public final String filesMoveBatch(TElStringList aSrcPath, TElStringList aDestPath, boolean allowSharedFolder, boolean autoRename) 
	{

		String tmpResult;
		TElJsonObject jObj;
		TElJsonArray jArr;
		TElJsonObject jArrEntry;
		TElJsonEntity req;
		String bStatus;
		TElDumper dumper;
		String[] msg;

		dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) 
		{

			if (aSrcPath != null) 
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesMoveBatch", "SourcePaths:"); 
				for (int i = 0; i <= aSrcPath.getCount() - 1; i++)
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesMoveBatch", aSrcPath.getString(i)); 
				}

			}

			if (aDestPath != null) 
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesMoveBatch", "DestPaths:"); 
				for (int i = 0; i <= aDestPath.getCount() - 1; i++)
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesMoveBatch", aDestPath.getString(i)); 
				}

			}

			msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat("AllowSharedFolder: ", SBUtils.sbBoolToStr(allowSharedFolder), msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesMoveBatch", msg[0]); 
			msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat("AutoRename: ", SBUtils.sbBoolToStr(autoRename), msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesMoveBatch", msg[0]); 
		}

		// Both lists must be non-null and equal in length. This check runs after logging, so
		// mismatched lists still get logged before the error. Two empty lists pass and send an
		// empty entries array.
		if (aDestPath.getCount() != aSrcPath.getCount())
			throw new EElDropboxDataStorageError(129030, "Bad parameters");
		jObj = new TElJsonObject();
		try
		{
			jArr = new TElJsonArray();
			try
			{
				// Entries pair by index, so sources {a, b} and destinations {x, y} give a→x and
				// b→y.
				for (int I = 0; I <= aSrcPath.getCount() - 1; I++)
				{
					jArrEntry = new TElJsonObject();
					jArrEntry.setStringValue("from_path", aSrcPath.getString(I));
					jArrEntry.setStringValue("to_path", aDestPath.getString(I));
					jArr.append(jArrEntry);
				}

				jObj.setArray("entries", jArr);
			}
			finally
			{
				// The local array is released in all cases once it has been set on jObj or an
				// error occurred.
				Object[] os = {jArr};
				SBUtils.freeAndNil(os);
			}

			jObj.setBooleanValue("allow_shared_folder", allowSharedFolder);
			jObj.setBooleanValue("autorename", autoRename);
			req = performPost("https://api.dropboxapi.com/2/files/move_batch", jObj, "application/json", 200, false);
			try
			{
				if (!(req instanceof TElJsonObject))
					throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
				// Only two tags are accepted. "complete" yields an empty string, "async_job_id"
				// yields the job id, and any other tag, including a missing one, raises 129035.
				bStatus = ((TElJsonObject)req).getStringValue(".tag", "");
				if (!SBStrUtils.stringEquals((bStatus), ("complete")))
				{
					if (!SBStrUtils.stringEquals((bStatus), ("async_job_id")))
					throw new EElDropboxDataStorageError(129035, "Unexpected message");
					// If the id field is absent, an empty string comes back, which looks the same
					// as a completed batch.
					tmpResult = ((TElJsonObject)req).getStringValue("async_job_id", "");
				}
				else
				tmpResult = "";
			}
			finally
			{
				Object[] os = {req};
				SBUtils.freeAndNil(os);
			}
		}
		finally
		{
			Object[] os = {jObj};
			SBUtils.freeAndNil(os);
		}

		dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) 
		{
			msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat("Result: ", tmpResult, msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "FilesMoveBatch", msg[0]); 
		}

		return tmpResult;
	}
}

package obnorix.Cloud;

import app.crypto.support.AlgorithmBitSet;
import support.StringHelper;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElSet;
import obnorix.Base.TElSetCopier;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBString;

public class TElDropboxDataStorage extends TElCustomDataStorage {


    /**
     * Fetches the first page of files shared with the account and appends one shared-file object
     * per accepted entry to list. The cursor and HasMore are written only after the whole response
     * is read, so they stay unchanged when the call throws.
     */
    public final void sharingListReceivedFiles(TElSet actions, int limit, TElDataStorageObjectList list, 
			TSBString outCursor, TSBBoolean outHasMore) {
			try
			{
				TElSet aActions = TElSetCopier.copySet(actions);
				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{
					String[] limitText = new String[1];
					StringHelper.setLength(limitText, 0);
					limitText[0] = "";
					StringHelper.concat("Limit: ", SBStrUtils.intToStr(limit), limitText);
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
                        "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListReceivedFiles", limitText[0]);
				}

				TElJsonObject requestJSON = new TElJsonObject();
				try
				{
					requestJSON.setIntegerValue("limit", limit);
					// The actions key is sent only when the set differs from a newly built set.
					// Otherwise the request carries only limit.
					if (TElSet.not_equal(aActions, TElSet.assign(new AlgorithmBitSet())))
					{
						TElJsonArray actionsArray = SBDropboxDataStorage.sharedFileActionsToJsonArray(aActions);
						if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
						{
							String[] actionsText = new String[1];
							StringHelper.setLength(actionsText, 0);
							actionsText[0] = "";
							StringHelper.concat("Actions: ", actionsArray.write(), actionsText);
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListReceivedFiles", actionsText[0]);
						}
						try
						{
							requestJSON.setArray("actions", actionsArray);
						}
						finally
						{
							// The local array is released even if setArray throws.
							Object[] arrayHolder = {actionsArray};
							SBUtils.freeAndNil(arrayHolder);
						}
					}

					// Any status other than 200 is handled inside performPost, so the code below
					// only sees a parsed body.
					TElJsonEntity entity = performPost("https://api.dropboxapi.com/2/sharing/list_received_files", requestJSON, "application/json", 200, false);
					try
					{
						// Only a JSON object is accepted. Any other body fails with error 129060
						// before any output is touched.
						if (!(entity instanceof TElJsonObject))
						{
							throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
						}

						TElJsonArray entries = ((TElJsonObject)entity).getArrayIfExists("entries");
						// A missing cursor reads as an empty string, which later makes HasMore
						// false.
						String cursor = ((TElJsonObject)entity).getStringValue("cursor", "");

						// A response without entries adds nothing to list, yet the cursor outputs
						// are still written.
						if (entries != null)
						{
							int ea = entries.getLength();
							for (int et = 0; et <= ea - 1; et++)
							{
								// Entries that are not JSON objects are skipped without error,
								// even outside liberal mode.
								if (entries.getItem(et) instanceof TElJsonObject)
								{
									TElDropboxDataStorageSharedFile sharedFile = new TElDropboxDataStorageSharedFile(this);
									try
									{
										sharedFile.loadFromJSON((TElJsonObject)entries.getItem(et));
										sharedFile.addToList(list);
									}
									catch (java.lang.Exception loadError)
									{
										if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
										{
											SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", 
                                                "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListReceivedFiles", loadError);
										}

										// the file was not added to the list, so it is released here
										Object[] fileHolder = {sharedFile};
										SBUtils.freeAndNil(fileHolder);

										// In liberal mode a bad entry is logged, dropped, and the
										// loop goes on. Otherwise the whole call fails, but
										// entries added earlier in this page remain in list.
										if (!this.getLiberalMode())
										{
											throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
										}
									}
								}

							}
						}

						TSBString.assign(cursor).fpcDeepCopy(outCursor);
						// HasMore is derived from the cursor alone: a returned cursor such as
						// "abc" gives true, and an empty or missing cursor gives false.
						TSBBoolean.assign(SBUtils.getLength(outCursor) > 0).fpcDeepCopy(outHasMore);
					}
					finally
					{
						// The response is freed on every path, including when parsing throws.
						Object[] entityHolder = {entity};
						SBUtils.freeAndNil(entityHolder);
					}
				}
				finally
				{
					// The request object is freed even when the post fails.
					Object[] requestHolder = {requestJSON};
					SBUtils.freeAndNil(requestHolder);
				}

				// Logging runs after the request and response are freed, so it reads only the list
				// and the output parameters.
				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{
					// This walks the whole list, including items the caller placed there before
					// this call, and casts each one to a shared file.
					if (list != null)
					{
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListReceivedFiles", "List:");
						int ea = list.getCount();
						for (int et = 0; et <= ea - 1; et++)
						{
							String[] idText = new String[1];
							StringHelper.setLength(idText, 0);
							idText[0] = "";
							StringHelper.concat("ID: ", ((TElDropboxDataStorageSharedFile)list.getObject(et)).getID(), idText);
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListReceivedFiles", idText[0]);
	
							String[] parentText = new String[1];
							StringHelper.setLength(parentText, 0);
							parentText[0] = "";
							StringHelper.concat("ParentSharedFolderID: ", ((TElDropboxDataStorageSharedFile)list.getObject(et)).getParentSharedFolderID(), parentText);
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListReceivedFiles", parentText[0]);
	
							String[] pathText = new String[1];
							StringHelper.setLength(pathText, 0);
							pathText[0] = "";
							StringHelper.concat("PathDisplay: ", ((TElDropboxDataStorageSharedFile)list.getObject(et)).getPathDisplay(), pathText);
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListReceivedFiles", pathText[0]);
	
							String[] previewText = new String[1];
							StringHelper.setLength(previewText, 0);
							previewText[0] = "";
							StringHelper.concat("PreviewURL: ", ((TElDropboxDataStorageSharedFile)list.getObject(et)).getPreviewURL(), previewText);
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListReceivedFiles", previewText[0]);
	
						}
					}

					TSBString cursorText = new TSBString();
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListReceivedFiles", CloudStringHelper.concat("Cursor: ", outCursor, cursorText, cursorText));
					String[] hasMoreText = new String[1];
					StringHelper.setLength(hasMoreText, 0);
					hasMoreText[0] = "";
					StringHelper.concat("HasMore: ", SBUtils.sbBoolToStr(TSBBoolean.assign(outHasMore)), hasMoreText);
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListReceivedFiles", hasMoreText[0]);
				}

			}
			catch (Throwable thrown)
			{
				// Every throwable, checked or not, leaves through rethrow$.
				throw rethrow$(thrown);
			}

    }

    /**
     * Fetches the next page of shared files for a cursor from a previous call and appends the
     * entries to list. The cursor is sent as given, with no check for empty input.
     */
    public final void sharingListReceivedFilesContinue(String key, TElDataStorageObjectList list, TSBString outCursor, TSBBoolean outHasMore) {
			try
			{
				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{
					String[] keyText = new String[1];
					StringHelper.setLength(keyText, 0);
					keyText[0] = "";
					StringHelper.concat("Cursor: ", key, keyText);
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListReceivedFilesContinue", keyText[0]);
				}

				TElJsonObject requestJSON = new TElJsonObject();
				try
				{
					requestJSON.setStringValue("cursor", key);
					TElJsonEntity entity = performPost("https://api.dropboxapi.com/2/sharing/list_received_files/continue", requestJSON, "application/json", 200, false);
					try
					{
						if (!(entity instanceof TElJsonObject))
						{
							throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
						}

						TElJsonArray entries = ((TElJsonObject)entity).getArrayIfExists("entries");
						// A missing cursor becomes empty, which ends paging.
						String newCursor = ((TElJsonObject)entity).getStringValue("cursor", "");

						if (entries != null)
						{
							int ea = entries.getLength();
							for (int et = 0; et <= ea - 1; et++)
							{
								if (entries.getItem(et) instanceof TElJsonObject)
								{
									TElDropboxDataStorageSharedFile sharedFile = new TElDropboxDataStorageSharedFile(this);
									try
									{
										sharedFile.loadFromJSON((TElJsonObject)entries.getItem(et));
										sharedFile.addToList(list);
									}
									catch (java.lang.Exception loadError)
									{
										if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
										{
											SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", 
                                                "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListReceivedFilesContinue", loadError);
										}

										// the file was not added to the list, so it is released here
										Object[] fileHolder = {sharedFile};
										SBUtils.freeAndNil(fileHolder);

										// Same rule as the first page: only liberal mode skips an
										// entry that fails to load.
										if (!this.getLiberalMode())
										{
											throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
										}
									}
								}

							}
						}

						TSBString.assign(newCursor).fpcDeepCopy(outCursor);
						// As in the first-page call, HasMore is true exactly when the new cursor
						// is non-empty.
						TSBBoolean.assign(SBUtils.getLength(outCursor) > 0).fpcDeepCopy(outHasMore);
					}
					finally
					{
						Object[] entityHolder = {entity};
						SBUtils.freeAndNil(entityHolder);
					}
				}
				finally
				{
					Object[] requestHolder = {requestJSON};
					SBUtils.freeAndNil(requestHolder);
				}

				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{
					if (list != null)
					{
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListReceivedFilesContinue", "List:");
						int ea = list.getCount();
						for (int et = 0; et <= ea - 1; et++)
						{
							String[] idText = new String[1];
							StringHelper.setLength(idText, 0);
							idText[0] = "";
							StringHelper.concat("ID: ", ((TElDropboxDataStorageSharedFile)list.getObject(et)).getID(), idText);
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListReceivedFilesContinue", idText[0]);
	
							String[] parentText = new String[1];
							StringHelper.setLength(parentText, 0);
							parentText[0] = "";
							StringHelper.concat("ParentSharedFolderID: ", ((TElDropboxDataStorageSharedFile)list.getObject(et)).getParentSharedFolderID(), parentText);
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListReceivedFilesContinue", parentText[0]);
	
							String[] pathText = new String[1];
							StringHelper.setLength(pathText, 0);
							pathText[0] = "";
							StringHelper.concat("PathDisplay: ", ((TElDropboxDataStorageSharedFile)list.getObject(et)).getPathDisplay(), pathText);
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListReceivedFilesContinue", pathText[0]);
	
							String[] previewText = new String[1];
							StringHelper.setLength(previewText, 0);
							previewText[0] = "";
							StringHelper.concat("PreviewURL: ", ((TElDropboxDataStorageSharedFile)list.getObject(et)).getPreviewURL(), previewText);
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListReceivedFilesContinue", previewText[0]);
	
						}
					}

					TSBString cursorText = new TSBString();
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListReceivedFilesContinue", CloudStringHelper.concat("NewCursor: ", outCursor, cursorText, cursorText));
					String[] hasMoreText = new String[1];
					StringHelper.setLength(hasMoreText, 0);
					hasMoreText[0] = "";
					StringHelper.concat("HasMore: ", SBUtils.sbBoolToStr(TSBBoolean.assign(outHasMore)), hasMoreText);
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListReceivedFilesContinue", hasMoreText[0]);
				}

			}
			catch (Throwable thrown)
			{
				throw rethrow$(thrown);
			}

    }

}

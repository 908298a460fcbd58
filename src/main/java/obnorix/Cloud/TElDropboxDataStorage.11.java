package obnorix.Cloud;

import support.MulAddRound;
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

/**
  Dropbox cloud storage
  &lt;p&gt;Is used to access the DropBox storage
  */
public class TElDropboxDataStorage extends TElCustomDataStorage {

  /**
   * Requests one page of shared folders and appends them to List. listMountableFolders selects the
   * list_mountable_folders endpoint instead of list_folders. The cursor for the next page goes to
   * outCursor and outHasMore. Pass that cursor to sharingListFoldersContinue.
   */
  public final void sharingListFolders(boolean listMountableFolders, TElSet actions, int limit, TElDataStorageObjectList List, TSBString outCursor, TSBBoolean outHasMore) {
    try {
	    String cursor;

	    TElSet actionsLocal = TElSetCopier.copySet(actions);

	    // Logging runs only when a dumper exists and its level is not the first ordinal. This
	    // check is repeated before each block of log output.
	    if (SBDumper.Dumper != null) {
	      if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
	        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(),
	            "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage",
	            "SharingListFolders", "ListMountableFoldersMode: " + SBUtils.sbBoolToStr(listMountableFolders));
	        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(),
	            "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage",
	            "SharingListFolders", "Limit: " + SBStrUtils.intToStr(limit));
	      }
	    }

	    TElJsonObject jsonRequest = new TElJsonObject();
	    try {
	      jsonRequest.setIntegerValue("limit", limit);
	      // The "actions" field is sent only when actionsLocal differs from the set built here.
	      // When they are equal, the request carries "limit" alone.
	      if (TElSet.not_equal(actionsLocal, TElSet.assign(new MulAddRound()))) {
	        TElJsonArray actionsArray = SBDropboxDataStorage.sharedFolderActionsToJsonArray(actionsLocal);
	        if (SBDumper.Dumper != null) {
	          if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
	            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(),
	                "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage",
	                "SharingListFolders", "Actions: " + actionsArray.write());
	          }
	        }
	        try {
	          jsonRequest.setArray("actions", actionsArray);
	        } finally {
	          // The array is freed whether or not setArray succeeds.
	          SBUtils.freeAndNil(new Object[] {actionsArray});
	        }
	      }

	      // A success status of 200 is required.
	      TElJsonEntity jsonResponse = this.performPost(
              !listMountableFolders ? "https://api.dropboxapi.com/2/sharing/list_folders" :
	          "https://api.dropboxapi.com/2/sharing/list_mountable_folders",
					jsonRequest, "application/json", 200, false);
	      try {
	        // Arrays and other non-object responses are rejected with the same error code used for
	        // a bad entry.
	        if (!(jsonResponse instanceof TElJsonObject)) {
	          throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
	        }

	        TElJsonArray entriesA = ((TElJsonObject) jsonResponse).getArrayIfExists("entries");
	        // A missing cursor falls back to "" rather than failing.
	        cursor = ((TElJsonObject) jsonResponse).getStringValue("cursor", "");
	        if (entriesA != null) {
	          for (int i = 0, tmp88 = entriesA.getLength() - 1; i <= tmp88; i++) {
	            // Entries that are not JSON objects are skipped without error, even outside
	            // liberal mode.
	            if (entriesA.getItem(i) instanceof TElJsonObject) {
	              TElDropboxDataStorageSharedFolder folder = new TElDropboxDataStorageSharedFolder(
	                  this);

	              // A failed entry is logged and its folder is freed. In liberal mode the entry is
	              // skipped. Otherwise the whole call fails with 129060. Folders already added to
	              // List stay there, and outCursor and outHasMore are left unset.
	              try {
	                folder.loadFromJSON(
	                    ((TElJsonObject) entriesA.getItem(i)));
	                folder.addToList(List);
	              } catch (Exception ee) {
	                if (SBDumper.Dumper != null) {
	                  if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
	                    SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug,
	                        this.getInternalObjectID(), "Cloud",
	                        "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingListFolders",
	                        ee);
	                  }
	                }
	                SBUtils.freeAndNil(new Object[] {folder});
	                if (!this.getLiberalMode()) {
	                  throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
	                }
	              }
	            }
	          }
	        }
	        // more folders are available while the response carries a cursor
	        TSBString.assign(cursor).fpcDeepCopy(outCursor);
	        // This reads outCursor after the copy above, so the copy must come first. A response
	        // with no "cursor" field yields "" and sets outHasMore to false.
	        TSBBoolean.assign((SBUtils.getLength(outCursor) > 0)).fpcDeepCopy(outHasMore);
	      } finally {
	        // Both the response and the request are freed on every path, including when an invalid
	        // entry throws.
	        SBUtils.freeAndNil(new Object[] {jsonResponse});
	      }
	    } finally {
	      SBUtils.freeAndNil(new Object[] {jsonRequest});
	    }

	    if (SBDumper.Dumper != null) {
	      if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
	        if (List != null) {
	          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(),
	              "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage",
	              "SharingListFolders", "List:");
	          // With debug logging on, every object in List is cast to
	          // TElDropboxDataStorageSharedFolder. This includes objects that were in List before
	          // the call, so List must hold only shared folders.
	          for (int i = 0, tmp449 = List.getCount() - 1; i <= tmp449; i++) {
	            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(),
	                "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage",
	                "SharingListFolders",
                    "SharedFolderID: " + ((TElDropboxDataStorageSharedFolder) List.getObject(i)).getSharedFolderID());
	            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(),
	                "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage",
	                "SharingListFolders",
                    "PathLower: " + ((TElDropboxDataStorageSharedFolder) List.getObject(i)).getPathLower());
	            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(),
	                "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage",
	                "SharingListFolders",
                    "ParentSharedFolderID: " + ((TElDropboxDataStorageSharedFolder) List.getObject(i)).getParentSharedFolderID());
	            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(),
	                "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage",
	                "SharingListFolders",
                    "PreviewURL: " + ((TElDropboxDataStorageSharedFolder) List.getObject(i)).getPreviewURL());
	          }
	        }

	        TSBString cursorText = new TSBString();
	        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(),
	            "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage",
	            "SharingListFolders", StringConcat.concat("Cursor: ", outCursor, cursorText, cursorText));
	        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(),
	            "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage",
	            "SharingListFolders", "HasMore: " + SBUtils.sbBoolToStr(TSBBoolean.assign(outHasMore)));
	      }
	    }
    } catch (Throwable undeclared$) {
      // Any throwable, including checked ones, leaves through rethrow$, so callers see no declared
      // exceptions.
      throw rethrow$(undeclared$);
    }
  }

	  /**
	   * Fetches the next page after a cursor from sharingListFolders or from an earlier call to
	   * this method, and appends the folders to List. listMountableFolders should match the call
	   * that produced the cursor, because each mode posts to its own continue endpoint.
	   */
	  public final void sharingListFoldersContinue(boolean listMountableFolders, String cursor, TElDataStorageObjectList List, TSBString outNewCursor, TSBBoolean outHasMore) {
    try {
	    String newCursor;
	    String url;

	    if (SBDumper.Dumper != null) {
	      if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
	        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(),
	            "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage",
	            "SharingListFoldersContinue", "ListMountableFoldersMode: " + SBUtils.sbBoolToStr(listMountableFolders));
	        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(),
	            "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage",
	            "SharingListFoldersContinue", "Cursor: " + cursor);
	      }
	    }

	    TElJsonObject jsonRequest = new TElJsonObject();
	    try {
	      // The cursor is sent as given; an empty cursor is not checked before posting.
	      jsonRequest.setStringValue("cursor", cursor);

	      if (listMountableFolders) {
			  url = "https://api.dropboxapi.com/2/sharing/list_mountable_folders/continue";
		  }
	      else {
			  url = "https://api.dropboxapi.com/2/sharing/list_folders/continue";
		  }

	      TElJsonEntity jsonResponse = this.performPost(url, jsonRequest, "application/json", 200, false);
	      try  {

	        if (!(jsonResponse instanceof TElJsonObject)) {
	          throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
	        }

	        TElJsonArray entriesA = ((TElJsonObject) jsonResponse).getArrayIfExists("entries");
	        // As in the first page, a missing cursor becomes "", which ends paging through
	        // outHasMore.
	        newCursor = ((TElJsonObject) jsonResponse).getStringValue("cursor", "");
	        if (entriesA != null) {
	          for (int i = 0, tmp88 = entriesA.getLength() - 1; i <= tmp88; i++ ) {
	            // Non-object entries are skipped silently here too.
	            if (entriesA.getItem(i) instanceof TElJsonObject) {
	              TElDropboxDataStorageSharedFolder folder =
	                  new TElDropboxDataStorageSharedFolder(this);

	              // Folders are parsed and added in the same way as on the first page. A failing
	              // entry stops the call unless liberal mode is on, and List keeps whatever was
	              // added before the failure.
	              try {
	                folder.loadFromJSON((TElJsonObject)entriesA.getItem(i));
	                folder.addToList(List);
	              } catch (Exception ee) {
	                if (SBDumper.Dumper != null) {
	                  if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
	                    SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug,
	                        this.getInternalObjectID(), "Cloud",
	                        "SBDropboxDataStorage", "TElDropboxDataStorage",
	                        "SharingListFoldersContinue", ee);
	                  }
	                }
	                SBUtils.freeAndNil(new Object[] {folder});
	                if (!this.getLiberalMode()) {
	                  throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
	                }
	              }
	            }
	          }
	        }
	        // more folders are available while the response carries a cursor
	        TSBString.assign(newCursor).fpcDeepCopy(outNewCursor);
	        // This reads outNewCursor after it has been filled, so the two copies must stay in
	        // this order.
	        TSBBoolean.assign((SBUtils.getLength(outNewCursor) > 0)).fpcDeepCopy(outHasMore);
	      } finally {
	        SBUtils.freeAndNil(new Object[] {jsonResponse});
	      }
	    } finally {
	      SBUtils.freeAndNil(new Object[] {jsonRequest});
	    }

	    if (SBDumper.Dumper != null) {
	      if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
	        if (List != null) {
	          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(),
	              "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage",
	              "SharingListFoldersContinue", "List:");

	          // Every object in List is cast for logging, so List must contain only shared folders
	          // whenever debug output is enabled.
	          for (int i = 0, tmp490 = List.getCount() - 1; i <= tmp490; i++) {
	            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(),
	                "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage",
	                "SharingListFoldersContinue",
                    "SharedFolderID: " +
                        ((TElDropboxDataStorageSharedFolder) List.getObject(i)).getSharedFolderID());
	            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(),
	                "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage",
	                "SharingListFoldersContinue",
                    "PathLower: " + ((TElDropboxDataStorageSharedFolder) List.getObject(i)).getPathLower());
	            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(),
	                "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage",
	                "SharingListFoldersContinue",
                    "ParentSharedFolderID: " + ((TElDropboxDataStorageSharedFolder) List.getObject(i)).getParentSharedFolderID());
	            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(),
	                "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage",
	                "SharingListFoldersContinue",
                    "PreviewURL: " + ((TElDropboxDataStorageSharedFolder) List.getObject(i)).getPreviewURL());
	          }
	        }
	        TSBString cursorText = new TSBString();
	        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(),
	            "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage",
	            "SharingListFoldersContinue", StringConcat.concat("NewCursor: ", outNewCursor, cursorText, cursorText));
	        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(),
	            "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage",
	            "SharingListFoldersContinue", "HasMore: " + SBUtils.sbBoolToStr(TSBBoolean.assign(outHasMore)));
	      }
	    }
    } catch (Throwable undeclared$) {
      throw rethrow$(undeclared$);
    }
	  }
}

package obnorix.Cloud;

import java.net.HttpURLConnection;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElSet;
import obnorix.Base.TElSetCopier;
import obnorix.Base.TSBDumperDetailLevel;
import support.ArrayHelper;
import support.SetBits;

public class TElDropboxDataStorage extends TElCustomDataStorage {

  /**
   * Posts to sharing/get_folder_metadata and loads the reply into folderDetails, creating one if
   * null is passed. In liberal mode a failed load of a created object is logged and not thrown.
   */
  public final TElDropboxDataStorageSharedFolder sharingGetFolderMetadata(String sharedFolderID, TElSet actions, TElDropboxDataStorageSharedFolder folderDetails) {
    try {
      TElSet setCopy = TElSetCopier.copy(actions);
      TElDumper dumper = SBDumper.Dumper;
      if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
        String internalObjectID = getInternalObjectID();
        // the log line is built in msg[0]
        String[] msg = new String[1];
        ArrayHelper.clear(msg, 0);
        msg[0] = "";
        ArrayHelper.concat("SharedFolderID: ", sharedFolderID, msg);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, internalObjectID, "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingGetFolderMetadata", msg[0]);
      }

      TElJsonObject rq = new TElJsonObject();
      try {
        rq.setStringValue("shared_folder_id", sharedFolderID);
        // An empty action set leaves the "actions" key out of the request.
        if (TElSet.not_equal(setCopy, TElSet.assign(new SetBits()))) {
          TElJsonArray actionsArray = SBDropboxDataStorage.sharedFolderActionsToJsonArray(setCopy);
          dumper = SBDumper.Dumper;
          if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            String internalObjectID = getInternalObjectID();
            String[] msg = new String[1];
            ArrayHelper.clear(msg, 0);
            msg[0] = "";
            ArrayHelper.concat("Actions: ", actionsArray.write(), msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, internalObjectID, "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingGetFolderMetadata", msg[0]);
          }
          try {
            rq.setArray("actions", actionsArray);
          }
          finally {
            // actionsArray is freed whether or not setArray succeeds.
            Object[] os = {actionsArray};
            SBUtils.freeAndNil(os);
          }
        }

        // Any status other than HTTP 200 is left to performPost to handle.
        TElJsonEntity json = performPost("https://api.dropboxapi.com/2/sharing/get_folder_metadata", rq, "application/json", HttpURLConnection.HTTP_OK, true);
        try {
          // A reply that is not a JSON object, such as an array, is rejected with error 129060.
          if (!(json instanceof TElJsonObject)) {
            throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
          }

          // construct the object, if it was not passed
          boolean ourFolderDetails = folderDetails == null;
          if (folderDetails == null) {
            folderDetails = new TElDropboxDataStorageSharedFolder(this);
          }
          try {
            folderDetails.loadFromJSON((TElJsonObject) json);
          }
          catch (Exception e) {
            // Only an object created here is freed; a caller's object stays with the caller,
            // possibly partly loaded.
            if (ourFolderDetails) {
              Object[] os = {folderDetails};
              SBUtils.freeAndNil(os);
              // folderDetails takes what freeAndNil leaves in os[0], so the result dump below
              // checks it for null.
              folderDetails = (TElDropboxDataStorageSharedFolder) os[0];
            }
            // Liberal mode logs the load error and returns; otherwise it propagates to the caller.
            if (getLiberalMode()) {
              dumper = SBDumper.Dumper;
              if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
                SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingGetFolderMetadata", e);
              }
            }
            else {
              throw e;
            }
          }
        }
        finally {
          // The response is freed after loading, on both the success and the failure path.
          Object[] os = {json};
          SBUtils.freeAndNil(os);
        }
      }
      finally {
        Object[] os = {rq};
        SBUtils.freeAndNil(os);
      }

      // dump the result
      dumper = SBDumper.Dumper;
      // Dumps only the fields used to identify the folder.
      if (dumper != null && dumper.getLevel().fpcOrdinal() != 0 && folderDetails != null) {
        TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
        String internalObjectID = getInternalObjectID();
        String[] msg = new String[1];
        ArrayHelper.clear(msg, 0);
        msg[0] = "";
        ArrayHelper.concat("Result SharedFolderID: ", folderDetails.getSharedFolderID(), msg);
        SBDumper.Dumper.writeString(ddlDebug, internalObjectID, "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingGetFolderMetadata", msg[0]);

        internalObjectID = getInternalObjectID();
        msg = new String[1];
        ArrayHelper.clear(msg, 0);
        msg[0] = "";
        ArrayHelper.concat("Result PathLower: ", folderDetails.getPathLower(), msg);
        SBDumper.Dumper.writeString(ddlDebug, internalObjectID, "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingGetFolderMetadata", msg[0]);

        internalObjectID = getInternalObjectID();
        msg = new String[1];
        ArrayHelper.clear(msg, 0);
        msg[0] = "";
        ArrayHelper.concat("Result ParentSharedFolderID: ", folderDetails.getParentSharedFolderID(), msg);
        SBDumper.Dumper.writeString(ddlDebug, internalObjectID, "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingGetFolderMetadata", msg[0]);

        internalObjectID = getInternalObjectID();
        msg = new String[1];
        ArrayHelper.clear(msg, 0);
        msg[0] = "";
        ArrayHelper.concat("Result PreviewURL: ", folderDetails.getPreviewURL(), msg);
        SBDumper.Dumper.writeString(ddlDebug, internalObjectID, "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "SharingGetFolderMetadata", msg[0]);
      }

      return folderDetails;
    }
    catch (Throwable undeclared$) {
      // Checked exceptions, including the rethrown load error, pass through rethrow$ since the
      // method declares none.
      throw rethrow$(undeclared$);
    }
  }

}

package obnorix.Cloud;

import java.util.Date;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTP.Client.TElHTTPSClient;
import support.ArrayHelper;

/**
 * OneDrive-backed data storage that sends drive-item calls as GET or PATCH requests and keeps
 * loaded drives in FDrives, keyed by drive ID.
 */
public class TElOneDriveDataStorage extends TElCustomDataStorage {
  protected String FAccessToken = SBStrUtils.EmptyString;
  protected Date FAccessTokenExpiresAt = SBDateUtils.emptyDateTime();
  /**
   * 3276800 bytes is 3200 KiB, or 10 x 327680, which is smaller than the 4 MiB threshold below.
   */
  protected long FChunkedUploadChunkSize = 3276800L;
  /**
   * 4194304 bytes is exactly 4 MiB.
   */
  protected long FChunkedUploadThreshold = 4194304L;
  protected String FClientId;
  /**
   * The chained assignment sets both FClientId and FClientSecret to the empty string.
   */
  protected String FClientSecret = FClientId = SBStrUtils.EmptyString;
  /**
   * Each string is a drive ID and its attached object is the TElOneDriveDrive; findDrive, getDrive
   * and freeNewDrives depend on this pairing.
   */
  protected TElStringList FDrives = new TElStringList();
  protected TElHTTPSClient FHttpClient;
  protected boolean FReadOnly;
  protected String FRedirectUrl;
  protected String FRefreshToken;
  protected TSBOneDriveDrivesUsage FUseCompanyDrives;
  protected TSBOneDriveDrivesUsage FUseGroupsDrives;
  protected TSBOneDriveDrivesUsage FUseUserDrives;
  protected TElOneDriveDrive FDefaultDrive;

  /**
   * Fetches one drive item and returns the parsed JSON, or whatever performGet yields when the
   * status is not 200.
   */
  public final TElJsonObject driveItemGet(String DriveId, String ObjectId) {
    TElDumper dumper;
    String[] stemp;
    TElJsonObject result;
    String dpath;

    dumper = SBDumper.Dumper;
    // Log strings are built only when a dumper exists and its level ordinal is nonzero, so with
    // logging off nothing is concatenated.
    if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
      stemp = new String[1];
      ArrayHelper.initStringArray(stemp, 0);
      stemp[0] = "";
      ArrayHelper.concatInto("DriveId: ", DriveId, stemp);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveItemGet", stemp[0]);
      stemp = new String[1];
      ArrayHelper.initStringArray(stemp, 0);
      stemp[0] = "";
      ArrayHelper.concatInto("ObjectId: ", ObjectId, stemp);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveItemGet", stemp[0]);
    }
    // Build Items Path
    dpath = driveItemComposeUrl(DriveId, ObjectId, SBStrUtils.EmptyString);
    result = performGet(dpath, 200, false);
    {
      // dpath is passed through a one-element array because that is the form SBUtils.releaseString
      // takes.
      stemp = new String[1];
      ArrayHelper.initStringArray(stemp, 0);
      stemp[0] = dpath;
      SBUtils.releaseString(stemp);
    }
    dumper = SBDumper.Dumper;
    // A null result is not logged, so a missing "Result:" line means the request produced nothing.
    if (((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) && (result != null)) {
      stemp = new String[1];
      ArrayHelper.initStringArray(stemp, 0);
      stemp[0] = "";
      ArrayHelper.concatInto("Result: ", result.getText(), stemp);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveItemGet", stemp[0]);
    }

    return result;
  }

  /**
   * Moves and/or renames an item with a single PATCH whose body holds "parentReference" and, if
   * given, "name".
   */
  public final TElJsonObject driveItemMove(String DriveId, String ObjectId, String TargetDriveId, String TargetFolderId, String NewName) {
    TElDumper dumper;
    String[] stemp;
    TElJsonObject result;
    TElJsonObject Patch;
    TElJsonObject Reference;
    String dpath;
    Object[] objs;

    dumper = SBDumper.Dumper;
    if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
      stemp = new String[1];
      ArrayHelper.initStringArray(stemp, 0);
      stemp[0] = "";
      ArrayHelper.concatInto("DriveId: ", DriveId, stemp);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveItemMove", stemp[0]);
      stemp = new String[1];
      ArrayHelper.initStringArray(stemp, 0);
      stemp[0] = "";
      ArrayHelper.concatInto("ObjectId: ", ObjectId, stemp);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveItemMove", stemp[0]);
      stemp = new String[1];
      ArrayHelper.initStringArray(stemp, 0);
      stemp[0] = "";
      ArrayHelper.concatInto("TargetDriveId: ", TargetDriveId, stemp);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveItemMove", stemp[0]);
      stemp = new String[1];
      ArrayHelper.initStringArray(stemp, 0);
      stemp[0] = "";
      ArrayHelper.concatInto("TargetFolderId: ", TargetFolderId, stemp);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveItemMove", stemp[0]);
      stemp = new String[1];
      ArrayHelper.initStringArray(stemp, 0);
      stemp[0] = "";
      ArrayHelper.concatInto("NewName: ", NewName, stemp);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveItemMove", stemp[0]);
    }
    // Build Items Path
    dpath = driveItemComposeUrl(DriveId, ObjectId, SBStrUtils.EmptyString);
    Patch = new TElJsonObject();
    try {
      // With an empty NewName no "name" key is sent, so the item keeps its current name.
      if (!SBStrUtils.stringIsEmpty(NewName)) {
        Patch.setStringValue("name", NewName);
      }
      // Build DriveItemReference
      Reference = new TElJsonObject();
      // Reference is attached to Patch before it is filled, and it is not freed separately below.
      Patch.setValue("parentReference", Reference);
      // Support Root
      if (!SBStrUtils.stringStartsWith(TargetFolderId, "/"))
      {
        // Without a TargetDriveId, no "driveId" key is sent.
        if (!SBStrUtils.stringIsEmpty(TargetDriveId)) {
          Reference.setStringValue("driveId", TargetDriveId);
        }
        Reference.setStringValue("id", TargetFolderId);
      } else {
        // Worked example: TargetDriveId "abc" with "/Docs" gives "/drives/abc/root:/Docs". An
        // empty drive ID gives "/drive/root:/Docs".
        Reference.setStringValue("path", !SBStrUtils.stringIsEmpty(TargetDriveId) ? SBStrUtils.format("/drives/%s/root:%s", new Object[]{TargetDriveId, TargetFolderId}) : SBStrUtils.format("/drive/root:%s", new Object[]{TargetFolderId}));
      }
      // Patch to Item
      result = performPatch(dpath, Patch, 200, false);
    } finally 
    {
      // Patch is freed even when performPatch throws. freeAndNil takes a one-element array, and
      // the cleared slot is read back into Patch.
      objs = new Object[]{Patch};
      SBUtils.freeAndNil(objs);
      Patch = (TElJsonObject) objs[0];
      {
        stemp = new String[1];
        ArrayHelper.initStringArray(stemp, 0);
        stemp[0] = dpath;
        SBUtils.releaseString(stemp);
      }
    }
    dumper = SBDumper.Dumper;
    if (((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) && (result != null)) {
      stemp = new String[1];
      ArrayHelper.initStringArray(stemp, 0);
      stemp[0] = "";
      ArrayHelper.concatInto("Result: ", result.getText(), stemp);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveItemMove", stemp[0]);
    }

    return result;
  }

  /**
   * Sends Changes as-is in a PATCH to the item URL and expects status 200.
   */
  public final TElJsonObject driveItemUpdate(String DriveId, String ObjectId, TElJsonObject Changes) {
    TElDumper dumper;
    String[] stemp;
    TElJsonObject result;
    String dpath;

    dumper = SBDumper.Dumper;
    if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
      stemp = new String[1];
      ArrayHelper.initStringArray(stemp, 0);
      stemp[0] = "";
      ArrayHelper.concatInto("DriveId: ", DriveId, stemp);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveItemUpdate", stemp[0]);
      stemp = new String[1];
      ArrayHelper.initStringArray(stemp, 0);
      stemp[0] = "";
      ArrayHelper.concatInto("ObjectId: ", ObjectId, stemp);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveItemUpdate", stemp[0]);
      // Changes is logged only when non-null, but the PATCH below is made either way.
      if (Changes != null) {
        stemp = new String[1];
        ArrayHelper.initStringArray(stemp, 0);
        stemp[0] = "";
        ArrayHelper.concatInto("Changes: ", Changes.getText(), stemp);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveItemUpdate", stemp[0]);
      }
    }
    dpath = driveItemComposeUrl(DriveId, ObjectId, SBStrUtils.EmptyString);
    result = performPatch(dpath, Changes, 200, false);
    {
      stemp = new String[1];
      ArrayHelper.initStringArray(stemp, 0);
      stemp[0] = dpath;
      SBUtils.releaseString(stemp);
    }
    dumper = SBDumper.Dumper;
    if (((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) && (result != null)) {
      stemp = new String[1];
      ArrayHelper.initStringArray(stemp, 0);
      stemp[0] = "";
      ArrayHelper.concatInto("Result: ", result.getText(), stemp);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveItemUpdate", stemp[0]);
    }

    return result;
  }
  
  @Override
  public boolean dsIsFeatureSupported(TSBDSDataStorageFeature AFeature) {
    // The answer depends on the declaration order of TSBDSDataStorageFeature. Reordering that enum
    // changes which features report as supported.
    int ordinal = AFeature.fpcOrdinal();
    // Features with ordinals 0..1 and 4..7 are supported
    return ((ordinal >= 0) && (ordinal <= 1)) || ((ordinal >= 4) && (ordinal <= 7));
  }

  /**
   * Looks up a loaded drive by ID. Returns null for an empty ID or an ID not in FDrives.
   */
  public final TElOneDriveDrive findDrive(String DriveId) {
    TElDumper dumper;
    String[] stemp;
    int index;
    TElOneDriveDrive result;

    dumper = SBDumper.Dumper;
    if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
      stemp = new String[1];
      ArrayHelper.initStringArray(stemp, 0);
      stemp[0] = "";
      ArrayHelper.concatInto("DriveId: ", DriveId, stemp);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "FindDrive", stemp[0]);
    }

    result = null;
    // An empty ID is rejected before indexOf, so it never matches an entry.
    if (!SBStrUtils.stringIsEmpty(DriveId)) {
      index = FDrives.indexOf(DriveId);
      if (index >= 0) {
        result = (TElOneDriveDrive) FDrives.getObject(index);
      }
    }

    dumper = SBDumper.Dumper;
    if (((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) && (result != null)) {
      stemp = new String[1];
      ArrayHelper.initStringArray(stemp, 0);
      stemp[0] = "";
      ArrayHelper.concatInto("Result ID: ", result.getID(), stemp);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "FindDrive", stemp[0]);
      stemp = new String[1];
      ArrayHelper.initStringArray(stemp, 0);
      stemp[0] = "";
      ArrayHelper.concatInto("Result Name: ", result.getName(), stemp);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "FindDrive", stemp[0]);
      stemp = new String[1];
      ArrayHelper.initStringArray(stemp, 0);
      stemp[0] = "";
      ArrayHelper.concatInto("Result Description: ", result.getDescription(), stemp);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "FindDrive", stemp[0]);
      stemp = new String[1];
      ArrayHelper.initStringArray(stemp, 0);
      stemp[0] = "";
      ArrayHelper.concatInto("Result DriveType: ", SBStrUtils.intToStr(result.getDriveType().fpcOrdinal()), stemp);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "FindDrive", stemp[0]);
    }

    return result;
  }

  /**
   * Frees only the drive objects in Drives whose ID is not in FDrives. Drives already held by
   * FDrives stay alive. The ID strings remain in the list.
   */
  public final void freeNewDrives(TElStringList Drives) {
    int i;
    TElOneDriveDrive d;
    Object[] objs;

    // A null or empty list is a no-op.
    if ((Drives == null) || (Drives.getCount() == 0)) return;
    for (int _to_i1 = Drives.getCount() - 1, _i1 = 0; _i1 <= _to_i1; _i1++) {
      i = _i1;
      d = (TElOneDriveDrive) Drives.getObject(i);
      if (FDrives.indexOf(d.getID()) < 0) {
        // The slot is cleared before the object is freed, so Drives never keeps a reference to a
        // freed drive.
        Drives.setObject(i, null);
        // Free drive
        objs = new Object[]{d};
        SBUtils.freeAndNil(objs);
        d = (TElOneDriveDrive) objs[0];
      }
    }
  }

  public String getAccessToken() {
    return FAccessToken;
  }

  public Date getAccessTokenExpiration() {
    return FAccessTokenExpiresAt;
  }

  public long getChunkedUploadChunkSize() {
    return FChunkedUploadChunkSize;
  }

  public long getChunkedUploadThreshold() {
    return FChunkedUploadThreshold;
  }

  public String getClientID() {
    return FClientId;
  }

  public String getClientSecret() {
    return FClientSecret;
  }

  public TElOneDriveDrive getDefaultDrive() {
    return FDefaultDrive;
  }

  /**
   * Index follows FDrives order, in the range 0 to getDriveCount() - 1.
   */
  public final TElOneDriveDrive getDrive(int Index) {
    return (TElOneDriveDrive) FDrives.getObject(Index);
  }

  public final int getDriveCount() {
    return FDrives.getCount();
  }

  public TElHTTPSClient getHTTPClient() {
    return FHttpClient;
  }

  public boolean getReadOnly() {
    return FReadOnly;
  }

  public String getRedirectURL() {
    return FRedirectUrl;
  }

  public String getRefreshToken() {
    return FRefreshToken;
  }

  public TSBOneDriveDrivesUsage getUseCompanyDrives() {
    return FUseCompanyDrives;
  }

  public TSBOneDriveDrivesUsage getUseGroupsDrives() {
    return FUseGroupsDrives;
  }

  public TSBOneDriveDrivesUsage getUseUserDrives() {
    return FUseUserDrives;
  }

  /**
   * Only root folders can be retained. The check is delegated to the folder's own drive.
   */
  public final boolean isRetainedFolder(TElOneDriveFolder AFolder) {
    TElDumper dumper;
    String[] stemp;
    boolean result;
    TElOneDriveDrive drive;

    dumper = SBDumper.Dumper;
    if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0) && (AFolder != null)) {
      stemp = new String[1];
      ArrayHelper.initStringArray(stemp, 0);
      stemp[0] = "";
      ArrayHelper.concatInto("Folder DriveID: ", AFolder.getDriveID(), stemp);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "IsRetainedFolder", stemp[0]);
      stemp = new String[1];
      ArrayHelper.initStringArray(stemp, 0);
      stemp[0] = "";
      ArrayHelper.concatInto("Folder ID: ", AFolder.getID(), stemp);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "IsRetainedFolder", stemp[0]);
      stemp = new String[1];
      ArrayHelper.initStringArray(stemp, 0);
      stemp[0] = "";
      ArrayHelper.concatInto("Folder Description: ", AFolder.getDescription(), stemp);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "IsRetainedFolder", stemp[0]);
      stemp = new String[1];
      ArrayHelper.initStringArray(stemp, 0);
      stemp[0] = "";
      ArrayHelper.concatInto("Folder ChildCount: ", SBStrUtils.intToStr(AFolder.getChildCount()), stemp);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "IsRetainedFolder", stemp[0]);
      stemp = new String[1];
      ArrayHelper.initStringArray(stemp, 0);
      stemp[0] = "";
      ArrayHelper.concatInto("Folder Root: ", SBUtils.sbBoolToStr(AFolder.getRoot()), stemp);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "IsRetainedFolder", stemp[0]);
      stemp = new String[1];
      ArrayHelper.initStringArray(stemp, 0);
      stemp[0] = "";
      ArrayHelper.concatInto("Folder Special: ", SBUtils.sbBoolToStr(AFolder.getSpecial()), stemp);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "IsRetainedFolder", stemp[0]);
    }

    result = false;
    // Nothing to do
    if ((AFolder == null) || (!AFolder.FRoot) || (FDrives.getCount() == 0)) {
      return result;
    }

    // Check the Drive only
    drive = AFolder.getDrive();
    // A root folder with no drive reports false.
    result = (drive == null) ? false : drive.isRetainedlFolder(AFolder);

    dumper = SBDumper.Dumper;
    if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
      stemp = new String[1];
      ArrayHelper.initStringArray(stemp, 0);
      stemp[0] = "";
      ArrayHelper.concatInto("Result: ", SBUtils.sbBoolToStr(result), stemp);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "IsRetainedFolder", stemp[0]);
    }
    
    return result;
  }

}

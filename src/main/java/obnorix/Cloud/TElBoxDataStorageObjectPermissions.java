/*
 * Holds the nine yes/no rights reported for one stored object and fills them from that object's
 * JSON. The owner is fixed at construction, and clone passes it to the copy. assign, clear and
 * load only change the flags. With refresh false, load first resets every flag to false. With
 * refresh true, each flag's current value is the fallback handed to the JSON lookup.
 */
package obnorix.Cloud;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBDumperDetailLevel;

public class TElBoxDataStorageObjectPermissions extends DestructibleObject
{
  protected TElBoxDataStorageObject FOwner;
  protected boolean FCanComment;
  protected boolean FCanDelete;
  protected boolean FCanDownload;
  protected boolean FCanInviteCollaborator;
  protected boolean FCanPreview;
  protected boolean FCanRename;
  protected boolean FCanSetShareAccess;
  protected boolean FCanShare;
  protected boolean FCanUpload;

  /**
   * Starts with every right denied; the owner is kept only as a back-reference and no other method
   * here changes it.
   */
  public TElBoxDataStorageObjectPermissions(TElBoxDataStorageObject owner)
  {
    super();
    FOwner = owner;
    FCanComment = false;
    FCanDelete = false;
    FCanDownload = false;
    FCanInviteCollaborator = false;
    FCanPreview = false;
    FCanRename = false;
    FCanSetShareAccess = false;
    FCanShare = false;
    FCanUpload = false;
  }

  /**
   * Leaves FOwner null and the flags at Java's default of false.
   */
  public TElBoxDataStorageObjectPermissions()
  {
    super();
  }

  /**
   * Copies the flags but not the owner; a null value leaves every flag false because clear runs
   * first.
   */
  public final void assign(TElBoxDataStorageObjectPermissions value)
  {
    clear();
    if (value != null)
    {
      FCanComment = value.FCanComment;
      FCanDelete = value.FCanDelete;
      FCanDownload = value.FCanDownload;
      FCanInviteCollaborator = value.FCanInviteCollaborator;
      FCanPreview = value.FCanPreview;
      FCanRename = value.FCanRename;
      FCanSetShareAccess = value.FCanSetShareAccess;
      FCanShare = value.FCanShare;
      FCanUpload = value.FCanUpload;
    }
  }

  public final void clear()
  {
    FCanComment = false;
    FCanDelete = false;
    FCanDownload = false;
    FCanInviteCollaborator = false;
    FCanPreview = false;
    FCanRename = false;
    FCanSetShareAccess = false;
    FCanShare = false;
    FCanUpload = false;
  }

  /**
   * The copy shares this object's owner and takes the flags through assign, so it matches field
   * for field.
   */
  public final TElBoxDataStorageObjectPermissions clone()
  {
    TElBoxDataStorageObjectPermissions result;
    result = new TElBoxDataStorageObjectPermissions(FOwner);
    result.assign(this);
    return result;
  }

  public boolean getCanComment()
  {
    return FCanComment;
  }

  public boolean getCanDelete()
  {
    return FCanDelete;
  }

  public boolean getCanDownload()
  {
    return FCanDownload;
  }

  public boolean getCanInviteCollaborator()
  {
    return FCanInviteCollaborator;
  }

  public boolean getCanPreview()
  {
    return FCanPreview;
  }

  public boolean getCanRename()
  {
    return FCanRename;
  }

  public boolean getCanSetShareAccess()
  {
    return FCanSetShareAccess;
  }

  public boolean getCanShare()
  {
    return FCanShare;
  }

  public boolean getCanUpload()
  {
    return FCanUpload;
  }

  /**
   * Reads the can_* keys of obj, which must be non-null for those reads. Example: with refresh
   * true, FCanShare true, and obj lacking can_share, the fallback passed is true; with refresh
   * false the fallback is false.
   */
  public final void load(TElJsonObject obj, boolean refresh)
  {
    TElDumper dumper = SBDumper.Dumper;
    // Trace the input only when a dumper is present and its level is non-zero
    if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
    {
      if (obj != null)
      {
        // Single-element holder that ArrayHelper.concat fills with the prefixed text.
        String[] data = new String[1];
        ArrayHelper.initStringArray(data, 0);
        data[0] = "";
        ArrayHelper.concat("Data: ", obj.getText(), data);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "Cloud", "SBBoxDataStorage", "TElBoxDataStorageObjectPermissions", "Load", data[0]);
      }
      // The refresh flag is traced even when obj is null.
      String[] update = new String[1];
      ArrayHelper.initStringArray(update, 0);
      update[0] = "";
      ArrayHelper.concat("Update: ", SBUtils.sbBoolToStr(refresh), update);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "Cloud", "SBBoxDataStorage", "TElBoxDataStorageObjectPermissions", "Load", update[0]);
    }
    // A full load starts from all-false, so rights from an earlier load do not carry over.
    if (!refresh)
    {
      clear();
    }
    FCanComment = obj.getBooleanValue("can_comment", FCanComment);
    FCanDelete = obj.getBooleanValue("can_delete", FCanDelete);
    FCanDownload = obj.getBooleanValue("can_download", FCanDownload);
    FCanInviteCollaborator = obj.getBooleanValue("can_invite_collaborator", FCanInviteCollaborator);
    FCanPreview = obj.getBooleanValue("can_preview", FCanPreview);
    FCanRename = obj.getBooleanValue("can_rename", FCanRename);
    FCanSetShareAccess = obj.getBooleanValue("can_set_share_access", FCanSetShareAccess);
    FCanShare = obj.getBooleanValue("can_share", FCanShare);
    FCanUpload = obj.getBooleanValue("can_upload", FCanUpload);
  }

  static {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

}

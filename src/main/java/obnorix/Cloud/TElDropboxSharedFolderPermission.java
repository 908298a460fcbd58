package obnorix.Cloud;

import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;

/**
 * One permission entry of a Dropbox shared folder, filled from a JSON object by loadFromJSON.
 */
public class TElDropboxSharedFolderPermission extends TSBBaseObject
{
  protected int FAction;
  
  /**
   * A discrete Dropbox-specific permission.
   */
  public int getAction() { return FAction; }
  
  
  
  protected boolean FAllow;
  
  /**
   * Whether the user is allowed to take the action. Returns false when the user
             can't take the action.
   */
  public boolean getAllow() { return FAllow; }
  
  
  
  protected TSBDropboxPermissionDeniedReason FReason;
  
  /**
   * The reason why the user is denied the permission.
   */
  public TSBDropboxPermissionDeniedReason getReason() { return FReason; }
  
  
  
  public final void loadFromJSON(TElJsonObject permission)
  {
    // Reset first so that any key that is absent or empty leaves its default rather than a value
    // from an earlier load.
    reset();
    String val = permission.getStringValue("action", "");
    // An empty or missing "action" is not converted; FAction keeps the reset value of 1.
    if (val != null && val.length() > 0)
      FAction = SBDropboxDataStorage.strToSharedFolderAction(val);
    
    FAllow = permission.getBooleanValue("allow", false);
    val = permission.getStringValue("reason", "");
    if (val != null && val.length() > 0)
      FReason = SBDropboxDataStorage.parsePermissionDeniedReasonLabel(val);
  }
  
  
  /**
   * Defaults used by both the constructor and loadFromJSON: action 1, not allowed, unknown reason.
   */
  public final void reset()
  {
    FAction = 1;
    FAllow = false;
    FReason = TSBDropboxPermissionDeniedReason.pdrUnknown;
  }
  
  
  /**
   * Create new instance of TElDropboxSharedFolderPermission class.
   */
  public TElDropboxSharedFolderPermission()
  {
    super();
    reset();
  }
  
  
  /**
   * Destroy instance of TElDropboxSharedFolderPermission class.
   */
  @Override
  public void Destroy()
  {
    super.Destroy();
  }
  
}

package obnorix.Cloud;

import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;

/**
 * One user permission entry, filled from a JSON object by loadFromJSON.
 */
public class TElDropboxUserPermission extends TSBBaseObject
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
    // Reset first so an absent or empty key leaves the default instead of an earlier value.
    reset();
    String val = permission.getStringValue("action", "");
    // An empty or missing "action" is not converted; FAction keeps the reset value of 1.
    if (val != null && val.length() > 0)
      FAction = SBDropboxDataStorage.strToUserAction(val);
    
    FAllow = permission.getBooleanValue("allow", false);
    val = permission.getStringValue("reason", "");
    if (val != null && val.length() > 0)
      FReason = SBDropboxDataStorage.parsePermissionDeniedReasonLabel(val);
  }
  
  
  public final void reset()
  {
    // Defaults shared by the constructor and loadFromJSON: action 1, not allowed, unknown reason.
    FAction = 1;
    FAllow = false;
    FReason = TSBDropboxPermissionDeniedReason.pdrUnknown;
  }
  
  
  /**
   * Create new instance of TElDropboxUserPermission class.
   */
  public TElDropboxUserPermission()
  {
    super();
    reset();
  }
  
  
  /**
   * Destroy instance of TElDropboxUserPermission class.
   */
  @Override
  public void Destroy()
  {
    super.Destroy();
  }
  
}

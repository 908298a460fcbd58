/*
 * Mutable record of one SFTP operation: its handle, action and mode codes, its path, and an
 * optional user object attached by the caller. Each value is read and written through plain
 * getters and setters.
 */
package obnorix.SFTP.Server;

import app.crypto.support.DestructibleObject;

public class TElSFTPOperationState extends DestructibleObject {
  protected String FHandle;
  
  protected int FAction;
  
  protected int FModes;
  
  protected DestructibleObject FUserData;
  
  protected String FPath;
  
  /**
   * Starts with an empty handle and path, action 1, modes 0 and no user data, so the string
   * getters return empty strings rather than null until a setter runs.
   */
  public TElSFTPOperationState() {
    super();
    FHandle = "";
    FAction = 1;
    FModes = 0;
    FUserData = null;
    FPath = "";
  }
  
  public DestructibleObject getUserData() { return FUserData; }
   public void setUserData(DestructibleObject aValue) { FUserData = aValue; }
   public static void fpc_init_typed_consts_helper() {
    
  }
  /**
   * Releases only base-class state; the attached user data is not destroyed here.
   */
  public void Destroy() {
    super.Destroy();
  }
  
  public int getAction() { return FAction; }
   public String getHandle() { return FHandle; }
   public int getModes() { return FModes; }
   public String getPath() { return FPath; }
   public void setAction (int aValue) { FAction = aValue; }
   public void setHandle (String aValue) { FHandle = aValue; }
   public void setModes (int aValue) { FModes = aValue; }
   public void setPath (String aValue) { FPath = aValue; }
  static {
    fpc_init_typed_consts_helper();
  }
}

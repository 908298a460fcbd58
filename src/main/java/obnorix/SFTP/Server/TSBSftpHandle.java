/*
 * State for one open SFTP handle: an attached data object, a name, flags for allocation, use of
 * the info, end of file and directory, and a file-info object that the handle creates and owns.
 */
package obnorix.SFTP.Server;

import app.crypto.support.DestructibleObject;

import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.SFTP.TElSftpFileInfo;

public class TSBSftpHandle extends TSBBaseObject {
  protected DestructibleObject FData;
  
  protected String FName;
  
  protected boolean FAllocated;
  
  protected boolean FInfoUsed;
  
  protected TElSftpFileInfo FInfo;
  
  protected boolean FEof;
  
  protected boolean FDirectory;
  
  /**
   * Each handle starts unallocated, not at end of file and not a directory, with a fresh file-info
   * object; the name and data start as null.
   */
  public TSBSftpHandle() {
    super();
    FAllocated = false;
    FInfoUsed = false;
    FInfo = new TElSftpFileInfo();
    FEof = false;
    FDirectory = false;
  }
  
  public DestructibleObject getData() { return FData; }
   public void setData(DestructibleObject value) { FData = value; }
   public static void fpc_init_typed_consts_helper() {
    
  }
  /**
   * Frees only FInfo; the attached data object is left to whoever set it.
   */
  public void Destroy() {
    final Object[] t1 = new Object[] {FInfo};
    SBUtils.freeAndNil(t1);
    FInfo = (TElSftpFileInfo) t1[0];
    super.Destroy();
  }
  
  public boolean getAllocated() { return FAllocated; }
   public boolean getDirectory() { return FDirectory; }
   public boolean getEof() { return FEof; }
   public TElSftpFileInfo getInfo() { return FInfo; }
   public boolean getInfoUsed() { return FInfoUsed; }
   public String getName() { return FName; }
   public void setAllocated(boolean value) { FAllocated = value; }
   public void setDirectory(boolean value) { FDirectory = value; }
   public void setEof(boolean value) { FEof = value; }
   /**
    * Replaces the info object without freeing the old one, and Destroy later frees the new one.
    */
   public void setInfo(TElSftpFileInfo value) { FInfo = value; }
   public void setInfoUsed(boolean value) { FInfoUsed = value; }
   public void setName(String value) { FName = value; }
  static {
    fpc_init_typed_consts_helper();
  }
}

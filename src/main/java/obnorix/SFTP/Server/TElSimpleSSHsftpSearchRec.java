/*
 * Cursor over a directory listing: a list of virtual-filesystem entries with a current index into
 * it. The record owns the list and frees it on Destroy.
 */
package obnorix.SFTP.Server;

import obnorix.Base.SBUtils;
import obnorix.Base.TElVFSEntryInformationList;
import obnorix.Base.TSBBaseObject;

public class TElSimpleSSHsftpSearchRec extends TSBBaseObject {
  protected int FCurrent;
  
  protected TElVFSEntryInformationList FInfoList;
  
  public TElSimpleSSHsftpSearchRec() {
    super();
  }
  
  public int getCurrent() { return FCurrent; }
   public TElVFSEntryInformationList getInfoList() { return FInfoList; }
   public void setCurrent(int value) { FCurrent = value; }
   public void setInfoList(TElVFSEntryInformationList value) { FInfoList = value; }
   public static void fpc_init_typed_consts_helper() {
    
  }
  /**
   * Frees whatever list setInfoList last stored, so a list passed in must not be freed elsewhere.
   */
  public void Destroy() {
    final Object[] t1 = new Object[] {FInfoList};
    SBUtils.freeAndNil(t1);
    FInfoList = (TElVFSEntryInformationList) t1[0];
    super.Destroy();
  }
  static {
    fpc_init_typed_consts_helper();
  }
}

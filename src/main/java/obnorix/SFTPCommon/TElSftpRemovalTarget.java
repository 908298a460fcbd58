package obnorix.SFTPCommon;

import m.u;

/**
 * One path to remove, its request id and its state, all set by the removal manager.
 */
public class TElSftpRemovalTarget extends u
{
  protected String FName;
  protected int FId;
  protected TSBSftpTransferBlockState FState;
}

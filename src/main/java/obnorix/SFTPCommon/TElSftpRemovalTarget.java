/*
 * One path queued for removal, with its request id and state.
 */
package obnorix.SFTPCommon;

import app.crypto.support.EventSender;

public class TElSftpRemovalTarget extends EventSender
{
  protected String FName;
  protected int FId;
  protected TSBSftpTransferBlockState FState;
}

/*
 * Plain record of public fields describing one data request against a file handle, with no
 * behaviour of its own.
 */
package obnorix.SFTP;

import app.crypto.support.DestructibleObject;

public class TSBSftpDataRequestInfo extends DestructibleObject {
  public int Id;
  public byte[] FileHandle;
  public long FileOffset;
  public long Size;
  public int DataID;
  public long ChunkOffset;

  static {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {
  }

}

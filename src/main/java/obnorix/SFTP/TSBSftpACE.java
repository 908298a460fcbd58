/*
 * Holds one access-control entry as three integer fields (flags, mask, type) and the raw Who
 * bytes. Its Destroy releases the Who array before the base class is destroyed.
 */
package obnorix.SFTP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBUtils;

public class TSBSftpACE extends DestructibleObject {
  int FACEFlags;
  int FACEMask;
  int FACEType;
  byte[] FWho;

  static {
    fpc_init_typed_consts_helper();
  }

  public TSBSftpACE() {
    super();
  }

  public static void fpc_init_typed_consts_helper() {
  }

  @Override
  public void Destroy() {
    byte[][] tmpArg = new byte[1][];
    int arrayHelper_tmp_var = 0;
    ArrayHelper.initByteArrays(tmpArg, 0);
    // releaseArray takes a one-element holder, so FWho goes in through it and is read back,
    // picking up whatever the helper leaves there.
    tmpArg[arrayHelper_tmp_var] = FWho;
    SBUtils.releaseArray(tmpArg);
    FWho = tmpArg[arrayHelper_tmp_var];
    super.Destroy();
  }

  public int getACEFlags() {
    return FACEFlags;
  }

  public int getACEMask() {
    return FACEMask;
  }

  public int getACEType() {
    return FACEType;
  }

  public byte[] getWho() {
    return FWho;
  }

  public void setACEFlags(int v) {
    FACEFlags = v;
  }

  public void setACEMask(int v) {
    FACEMask = v;
  }

  public void setACEType(int v) {
    FACEType = v;
  }

  public void setWho(byte[] v) {
    // Keeps the caller's array reference itself, so later changes to that array show through
    // getWho, and Destroy releases that same array.
    FWho = v;
  }

}

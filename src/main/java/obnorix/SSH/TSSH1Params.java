/*
 * Holds two int fields, Cipher and Auth, plus a 16-byte SessionID and a 32-byte SessionKey. Both
 * fpcDeepCopy and clone assign the ints directly. They pass each byte array to
 * ArrayHelper.copyBytes, with the target's own preallocated array as the destination.
 */
package obnorix.SSH;

import app.crypto.support.ArrayHelper;
import app.crypto.support.Copyable;

public final class TSSH1Params extends Copyable {

  static {
    fpc_init_typed_consts_helper();
  }

  // Copies this record's fields into the given record.
  @Override
  public final void fpcDeepCopy(Copyable DestObject)
  {
      TSSH1Params dest = (TSSH1Params) DestObject;
      dest.Cipher = this.Cipher;
      dest.Auth = this.Auth;
      ArrayHelper.copyBytes(this.SessionID,dest.SessionID);
      ArrayHelper.copyBytes(this.SessionKey,dest.SessionKey);
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  public int Cipher;

  public int Auth;

  /**
   * The arrays are allocated at construction with fixed lengths, so every instance owns arrays
   * that the copy methods pass as destinations rather than reassign.
   */
  public byte[] SessionID = new byte [16];

  public byte[] SessionKey = new byte [32];

    @Override
    public Object clone()
    {
        TSSH1Params result = new TSSH1Params();
        result.Cipher = this.Cipher;
        result.Auth = this.Auth;
        ArrayHelper.copyBytes(this.SessionID,result.SessionID);
        ArrayHelper.copyBytes(this.SessionKey,result.SessionKey);
        return result;
    }
}

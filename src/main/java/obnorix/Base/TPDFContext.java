/*
 * Holds two 16-byte arrays (Nonce and Cache) and a 44-entry int array PRF_Key. clone creates an
 * instance with fresh arrays and fills it through fpcDeepCopy.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.Copyable;

public final class TPDFContext extends Copyable
{
  public byte[]   Nonce     = new byte[16];
  public byte[]   Cache     = new byte[16];
  public int[]    PRF_Key   = new int[44];

  static
  {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  @Override
  public void fpcDeepCopy(Copyable __Dest)
  {
    TPDFContext result = (TPDFContext) __Dest;
    // The arrays go through ArrayHelper.copy into the destination's existing arrays instead of
    // being reassigned, so the two instances do not alias each other.
    ArrayHelper.copy(this.Cache, result.Cache);
    ArrayHelper.copy(this.Nonce, result.Nonce);
    ArrayHelper.copy(this.PRF_Key, result.PRF_Key);
  }

  @Override
  public Object clone()
  {
    TPDFContext copy = new TPDFContext();
    fpcDeepCopy(copy);
    return copy;
  }
}

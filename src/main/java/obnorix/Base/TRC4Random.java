/*
 * Copyable record with a 256-byte array and two ints. fpcDeepCopy writes this object's state into
 * its argument, which is the destination despite the name src and must be a TRC4Random. clone
 * builds a fresh instance the same way, with the array copied through ArrayHelper.copy.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.Copyable;

public final class TRC4Random extends Copyable {

  static {
    fpc_init_typed_consts_helper();
  }

  public TRC4Random() {
    super();
  }

  public byte[] S = new byte[256];
  public int I;
  public int J;

  @Override
  public final void fpcDeepCopy(Copyable src) {
    TRC4Random dst = (TRC4Random)src;
    ArrayHelper.copy(S, dst.S);
    dst.I = I;
    dst.J = J;
  }

  public static void fpc_init_typed_consts_helper() {
  }

  @Override
  public Object clone() {
    TRC4Random _dst = null;
    _dst = new TRC4Random();
    ArrayHelper.copy(S, _dst.S);
    _dst.I = I;
    _dst.J = J;
    return _dst;
  }
}

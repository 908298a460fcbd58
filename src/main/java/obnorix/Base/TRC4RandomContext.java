/*
 * Copyable record holding a 256-byte array, two ints and the RandomInit flag. fpcDeepCopy writes
 * all four into its argument, which is the destination despite the name src and must be a
 * TRC4RandomContext. clone fills a new instance the same way, so a copy keeps the flag's state
 * along with the array.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.Copyable;

public final class TRC4RandomContext extends Copyable {

  static {
    fpc_init_typed_consts_helper();
  }

  public TRC4RandomContext() {
    super();
  }

  public byte[] S = new byte[256];
  public int I;
  public int J;
  public boolean RandomInit;

  @Override
  public final void fpcDeepCopy(Copyable src) {
    TRC4RandomContext dst = (TRC4RandomContext)src;
    ArrayHelper.copy(S, dst.S);
    dst.I = I;
    dst.J = J;
    dst.RandomInit = RandomInit;
  }

  public static void fpc_init_typed_consts_helper() {
  }

  @Override
  public Object clone() {
    TRC4RandomContext _dst = null;
    _dst = new TRC4RandomContext();
    ArrayHelper.copy(S, _dst.S);
    _dst.I = I;
    _dst.J = J;
    _dst.RandomInit = RandomInit;
    return _dst;
  }
}

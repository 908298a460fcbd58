/*
 * Copyable record whose copy operations carry all three fields. fpcDeepCopy writes this object's
 * values into its argument; the parameter named src is really the destination, and any other type
 * throws ClassCastException. clone does the same into a new instance, and both copy the byte array
 * through ArrayHelper.copy.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.Copyable;

public final class TRC4Context extends Copyable {

  static {
    fpc_init_typed_consts_helper();
  }

  public TRC4Context() {
    super();
  }

  public byte[] TK = new byte[256];
  public byte L;
  public byte K;

  @Override
  public final void fpcDeepCopy(Copyable src) {
    TRC4Context dst = (TRC4Context)src;
    dst.L = L;
    dst.K = K;
    ArrayHelper.copy(TK, dst.TK);
  }

  public static void fpc_init_typed_consts_helper() {
  }

  @Override
  public Object clone() {
    TRC4Context _dst = null;
    _dst = new TRC4Context();
    _dst.L = L;
    _dst.K = K;
    ArrayHelper.copy(TK, _dst.TK);
    return _dst;
  }
}

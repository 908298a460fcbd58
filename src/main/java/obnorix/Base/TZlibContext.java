/*
 * Wraps a single TZStreamRec; fpcDeepCopy shares the reference, so copied contexts work on the
 * same stream record.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

public final class TZlibContext extends Copyable {
  public TZStreamRec strm;

  @Override
  public final void fpcDeepCopy(Copyable __dst)
  {
    TZlibContext __d = (TZlibContext) (__dst);
    __d.strm = strm;
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  static {
    fpc_init_typed_consts_helper();
  }
}

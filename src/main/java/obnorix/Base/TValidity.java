/*
 * Holds a NotBefore and NotAfter date pair; fpcDeepCopy shares the Date objects, and since Date is
 * mutable, setTime on one context's date changes the other's.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

import java.util.Date;

public final class TValidity extends Copyable {
  public Date NotAfter;
  public Date NotBefore;

  @Override
  public final void fpcDeepCopy(Copyable __dst)
  {
    TValidity __d = (TValidity) (__dst);
    __d.NotBefore = NotBefore;
    __d.NotAfter = NotAfter;
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  static {
    fpc_init_typed_consts_helper();
  }
}

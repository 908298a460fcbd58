/*
 * Holds a salt byte array, eleven TLInt fields and an Initialized flag. fpcDeepCopy assigns every
 * field by reference, so after a copy both contexts share the same Salt array and TLInt objects,
 * and a change made inside one is seen through the other. fpcInitializeRec resets only Salt, to an
 * empty array.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

public final class TSRPContext extends Copyable {
  public byte[] Salt;
  public TLInt A;
  public TLInt A_Small;
  public TLInt B;
  public TLInt B_Small;
  public TLInt V;
  public TLInt U;
  public TLInt N;
  public TLInt K;
  public TLInt G;
  public TLInt X;
  public TLInt S;
  public boolean Initialized;

  @Override
  public final void fpcDeepCopy(Copyable __dst)
  {
    TSRPContext __d = (TSRPContext) (__dst);
    __d.Salt = Salt;
    __d.A = A;
    __d.A_Small = A_Small;
    __d.B = B;
    __d.B_Small = B_Small;
    __d.V = V;
    __d.U = U;
    __d.N = N;
    __d.K = K;
    __d.G = G;
    __d.X = X;
    __d.S = S;
    __d.Initialized = Initialized;
  }

  public final void fpcInitializeRec()
  {
    Salt = new byte[0];
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  static {
    fpc_init_typed_consts_helper();
  }
}

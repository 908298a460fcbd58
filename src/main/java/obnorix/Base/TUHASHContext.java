/*
 * Holds a TNHContext plus four arrays and a message length. The constructor creates Hash, so clone
 * and fpcDeepCopy can deep-copy it into the destination's existing Hash. fpcInitializeRec resets
 * Hash and gives each of the four arrays zero length.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

public final class TUHASHContext extends Copyable {
  public TNHContext Hash;
  public long[] Poly_Key_8;
  public long[] Poly_Accum;
  public long[] IP_Keys;
  public byte[] IP_Trans;
  public int Msg_Len;

  public TUHASHContext() {
    Hash = new TNHContext();
  }

  @Override
  public final Object clone()
  {
    TUHASHContext __r = new TUHASHContext();
    Hash.fpcDeepCopy(__r.Hash);
    // The arrays are assigned by reference, here and in fpcDeepCopy, so both contexts share them
    // and an in-place change through one is seen by the other; only Hash is duplicated.
    __r.Poly_Key_8 = Poly_Key_8;
    __r.Poly_Accum = Poly_Accum;
    __r.IP_Keys = IP_Keys;
    __r.IP_Trans = IP_Trans;
    __r.Msg_Len = Msg_Len;
    return __r;
  }

  @Override
  public final void fpcDeepCopy(Copyable __dst)
  {
    TUHASHContext __d = (TUHASHContext) (__dst);
    Hash.fpcDeepCopy(__d.Hash);
    __d.Poly_Key_8 = Poly_Key_8;
    __d.Poly_Accum = Poly_Accum;
    __d.IP_Keys = IP_Keys;
    __d.IP_Trans = IP_Trans;
    __d.Msg_Len = Msg_Len;
  }

  public final void fpcInitializeRec()
  {
    Hash.fpcInitializeRec();
    Poly_Key_8 = new long[0];
    Poly_Accum = new long[0];
    IP_Keys = new long[0];
    IP_Trans = new byte[0];
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  static {
    fpc_init_typed_consts_helper();
  }
}

/*
 * Holds BitsHashed and Buffer byte arrays, a BufferSize count and a long State array.
 * fpcInitializeRec sets all three arrays to zero length, and fpcDeepCopy clones each non-null
 * array and keeps null as null.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

public final class TWhirlpoolContext extends Copyable {
  public byte[] BitsHashed;
  public byte[] Buffer;
  public int BufferSize;
  public long[] State;

  @Override
  public final void fpcDeepCopy(Copyable __dst)
  {
    TWhirlpoolContext __d = (TWhirlpoolContext) (__dst);
    // All three arrays are cloned, so each context owns its own copies after the copy.
    __d.BitsHashed = BitsHashed == null ? null : BitsHashed.clone();
    __d.Buffer = Buffer == null ? null : Buffer.clone();
    __d.BufferSize = BufferSize;
    __d.State = State == null ? null : State.clone();
  }

  public final void fpcInitializeRec()
  {
    BitsHashed = new byte[0];
    Buffer = new byte[0];
    State = new long[0];
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  static {
    fpc_init_typed_consts_helper();
  }
}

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
    // All three arrays are shared by reference. Only BufferSize is independent after the copy.
    __d.BitsHashed = BitsHashed;
    __d.Buffer = Buffer;
    __d.BufferSize = BufferSize;
    __d.State = State;
  }

  public final void fpcInitializeRec()
  {
    // Empty arrays rather than null.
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

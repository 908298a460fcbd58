/*
 * Holds a mutable record: a byte Buffer with its fill count BufSize, a long Size and eight long
 * fields named A through H. fpcInitializeRec sets Buffer to an empty array, initialize replaces it
 * with a 128-element array from SBBufferUtils, and fpcDeepCopy copies every field into an existing
 * instance.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

public final class TSHA512Context extends Copyable {
  public byte[] Buffer;
  public long A;
  public long B;
  public long C;
  public long D;
  public long E;
  public long F;
  public long G;
  public long H;
  public int BufSize;
  public long Size;

  @Override
  public final void fpcDeepCopy(Copyable __dst)
  {
    TSHA512Context __d = (TSHA512Context) (__dst);
    __d.Size = Size;
    // Buffer is copied, so each context keeps its own pending input after the copy.
    __d.Buffer = (Buffer == null) ? null : Buffer.clone();
    __d.BufSize = BufSize;
    __d.A = A;
    __d.B = B;
    __d.C = C;
    __d.D = D;
    __d.E = E;
    __d.F = F;
    __d.G = G;
    __d.H = H;
  }

  public final void fpcInitializeRec()
  {
    Buffer = new byte[0];
  }

  public final void initialize()
  {
    Buffer = SBBufferUtils.newByteArray(128);
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  static {
    fpc_init_typed_consts_helper();
  }
}

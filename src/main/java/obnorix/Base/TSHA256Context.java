/*
 * Holds a mutable record: a byte Buffer with its fill count BufSize, a long Size and eight int
 * fields named A through H. fpcInitializeRec sets Buffer to an empty array, initialize replaces it
 * with a 64-element array from SBBufferUtils, and fpcDeepCopy copies every field into an existing
 * instance, with the int fields copied by value.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

public final class TSHA256Context extends Copyable {
  public byte[] Buffer;
  public int A;
  public int B;
  public int C;
  public int D;
  public int E;
  public int F;
  public int G;
  public int H;
  public int BufSize;
  public long Size;

  @Override
  public final void fpcDeepCopy(Copyable __dst)
  {
    TSHA256Context __d = (TSHA256Context) (__dst);
    __d.Size = Size;
    // Buffer is copied, so after the copy each context has its own array.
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
    Buffer = SBBufferUtils.newByteArray(64);
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  static {
    fpc_init_typed_consts_helper();
  }
}

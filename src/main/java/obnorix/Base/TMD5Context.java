/*
 * Holds the running state of a four-word hash: a 64-bit Size, a 64-byte input Buffer with its fill
 * count BufSize, and the words A to D. clone builds a fresh instance, which already has its own
 * 64-byte Buffer, and fills it through fpcDeepCopy.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.Copyable;

public final class TMD5Context extends Copyable
{
  public long           Size;
  public byte[]         Buffer  = new byte[64];
  public int            BufSize;
  // Hash state, four 32-bit words
  public int            A;
  public int            B;
  public int            C;
  public int            D;

  static
  {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  @Override
  public void fpcDeepCopy(Copyable __Dest)
  {
    TMD5Context result = (TMD5Context) __Dest;
    result.Size = this.Size;
    // Buffer goes through ArrayHelper.copy into the destination's own array rather than being
    // shared. The remaining fields are primitives, copied by value.
    ArrayHelper.copy(this.Buffer, result.Buffer);
    result.BufSize = this.BufSize;
    result.A = this.A;
    result.B = this.B;
    result.C = this.C;
    result.D = this.D;
  }

  @Override
  public Object clone()
  {
    TMD5Context copy = new TMD5Context();
    fpcDeepCopy(copy);
    return copy;
  }
}

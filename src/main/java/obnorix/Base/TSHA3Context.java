/*
 * Holds a mutable record whose arrays get their sizes from initialize: a 144-byte Buffer and four
 * long arrays, A and B with 25 elements and C and D with 5. fpcInitializeRec gives each array zero
 * length. fpcDeepCopy copies Size, HashLength, BlockLen and BufSize by value along with the
 * arrays.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.Copyable;

public final class TSHA3Context extends Copyable {
  public long Size;
  public int HashLength;
  public int BlockLen;
  public byte[] Buffer;
  public int BufSize;
  public long[] A;
  public long[] B;
  public long[] C;
  public long[] D;

  @Override
  public final void fpcDeepCopy(Copyable __dst)
  {
    TSHA3Context __d = (TSHA3Context) (__dst);
    __d.Size = Size;
    __d.HashLength = HashLength;
    __d.BlockLen = BlockLen;
    // Buffer and the four long arrays are cloned, so each context owns its own copies after
    // the copy.
    __d.Buffer = Buffer == null ? null : Buffer.clone();
    __d.BufSize = BufSize;
    __d.A = A == null ? null : A.clone();
    __d.B = B == null ? null : B.clone();
    __d.C = C == null ? null : C.clone();
    __d.D = D == null ? null : D.clone();
  }

  public final void fpcInitializeRec()
  {
    Buffer = new byte[0];
    A = new long[0];
    B = new long[0];
    C = new long[0];
    D = new long[0];
  }

  public final void initialize()
  {
    // Unlike the four long arrays, Buffer is not simply replaced: the current Buffer and a fresh
    // 144-byte array are both handed to ArrayHelper.resizeArray.
    Buffer = (byte[]) ArrayHelper.resizeArray(Buffer, new byte[144], false, true);
    A = SBBufferUtils.newInt64Array(25);
    B = SBBufferUtils.newInt64Array(25);
    C = SBBufferUtils.newInt64Array(5);
    D = SBBufferUtils.newInt64Array(5);
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  static {
    fpc_init_typed_consts_helper();
  }
}

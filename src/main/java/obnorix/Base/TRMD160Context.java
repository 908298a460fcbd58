/*
 * Copyable record for the RMD160 state: a word buffer, its fill count, five int values and a
 * message size split into low and high ints. Buffer starts null. fpcInitializeRec gives it an
 * empty array and initialize gives it one of 16 elements from newUInt32Array; neither touches the
 * other fields. fpcDeepCopy writes everything into its argument, cloning Buffer so the two records
 * do not share it, and leaves a null Buffer null.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

public final class TRMD160Context extends Copyable {

  static {
    fpc_init_typed_consts_helper();
  }

  public TRMD160Context() {
    super();
  }

  public int[] Buffer;
  public int BufSize;
  public int h1;
  public int h2;
  public int h3;
  public int h4;
  public int h5;
  public int MessageSizeLo;
  public int MessageSizeHi;

  @Override
  public final void fpcDeepCopy(Copyable src) {
    TRMD160Context dst = (TRMD160Context)src;
    dst.Buffer = Buffer == null ? null : Buffer.clone();
    dst.BufSize = BufSize;
    dst.h1 = h1;
    dst.h2 = h2;
    dst.h3 = h3;
    dst.h4 = h4;
    dst.h5 = h5;
    dst.MessageSizeLo = MessageSizeLo;
    dst.MessageSizeHi = MessageSizeHi;
  }

  public static void fpc_init_typed_consts_helper() {
  }

  public final void initialize() {
    Buffer = SBBufferUtils.newUInt32Array(16);
  }

  public final void fpcInitializeRec() {
    Buffer = new int[0];
  }
}

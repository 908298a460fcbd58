/*
 * Holds fixed-size arrays allocated by the constructor: a 40-int ExpandedKey, a 4-int SBoxKey and
 * four 256-byte tables, plus KeyLen. clone builds a new instance and fpcDeepCopy fills an existing
 * one. Both pass each array, together with the destination's matching array, to the ArrayHelper
 * copy routines and never reassign the destination's array fields, so the destination keeps its
 * own array objects.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.Copyable;

public final class TTwofishExpandedKey extends Copyable {
  public int[] ExpandedKey;
  public int KeyLen;
  public int[] SBoxKey;
  public byte[] SBox0;
  public byte[] SBox1;
  public byte[] SBox2;
  public byte[] SBox3;

  public TTwofishExpandedKey() {
    ExpandedKey = new int[40];
    SBoxKey = new int[4];
    SBox0 = new byte[256];
    SBox1 = new byte[256];
    SBox2 = new byte[256];
    SBox3 = new byte[256];
  }

  @Override
  public final Object clone()
  {
    TTwofishExpandedKey __r = new TTwofishExpandedKey();
    ArrayHelper.copyIntArray(ExpandedKey, __r.ExpandedKey);
    ArrayHelper.copyIntArray(SBoxKey, __r.SBoxKey);
    ArrayHelper.copyByteArray(SBox0, __r.SBox0);
    ArrayHelper.copyByteArray(SBox1, __r.SBox1);
    ArrayHelper.copyByteArray(SBox2, __r.SBox2);
    ArrayHelper.copyByteArray(SBox3, __r.SBox3);
    __r.KeyLen = KeyLen;
    return __r;
  }

  @Override
  public final void fpcDeepCopy(Copyable __dst)
  {
    TTwofishExpandedKey __d = (TTwofishExpandedKey) (__dst);
    ArrayHelper.copyIntArray(ExpandedKey, __d.ExpandedKey);
    ArrayHelper.copyIntArray(SBoxKey, __d.SBoxKey);
    ArrayHelper.copyByteArray(SBox0, __d.SBox0);
    ArrayHelper.copyByteArray(SBox1, __d.SBox1);
    ArrayHelper.copyByteArray(SBox2, __d.SBox2);
    ArrayHelper.copyByteArray(SBox3, __d.SBox3);
    __d.KeyLen = KeyLen;
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  static {
    fpc_init_typed_consts_helper();
  }
}

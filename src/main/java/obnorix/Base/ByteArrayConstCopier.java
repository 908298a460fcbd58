/*
 * Deep-copies src into dst, then returns a separate new constant built from the string's
 * AnsiString bytes; dst is not returned.
 */
package obnorix.Base;

import app.crypto.support.AnsiString;

public abstract class ByteArrayConstCopier {

  public static TByteArrayConst copyAndCreateConst(TByteArrayConst src, TByteArrayConst dst, String string) {
    src.fpcDeepCopy(dst);
    return SBUtils.createByteArrayConst(AnsiString.toBytes(string));
  }
}

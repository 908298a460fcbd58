/*
 * Turns a Java string into bytes with AnsiString.toBytes and wraps those bytes as a constant
 * through SBUtils.
 */
package obnorix.Base;

import app.crypto.support.AnsiString;

public abstract class ByteArrayConstFactory {

  public static TByteArrayConst createConst(String string) {
    return SBUtils.createByteArrayConst(AnsiString.toBytes(string));
  }
}

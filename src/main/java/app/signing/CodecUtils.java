/*
 * Holds static helpers used by the signing code. They check a hash algorithm name, merge int
 * arrays, prefix numeric names with S, test integer codes against fixed sets, join with a colon,
 * and turn "base64:", "hex:" or plain hex text into bytes.
 */
package app.signing;

import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;

public abstract class CodecUtils {

  /**
   * Null or empty names pass through unchanged. Any other name must be accepted by
   * CryptoMappings.hashIdFromName, or the failure is turned into error 1048580.
   */
  public static String checkHashAlgorithm(String alg) {
    if (ValueUtils.isNullOrEmpty(alg))
      return alg;

    try {
      CryptoMappings.hashIdFromName(alg);
      return alg;
    }
    catch (Throwable e) {
      ValueUtils.throwHexError(1048580, "Unsupported hash algorithm");
    }

    return null;
  }

  // Copies base, then appends the values of second that base does not contain
  public static int[] mergeIntArrays(int[] base, int[] second) {
    // The buffer is sized for the worst case, all of both arrays, and the last line shrinks it to
    // count.
    int[] array = ValueUtils.resizeInts(null, (base != null ? base.length:0) + (second != null ? second.length:0));
    for (int i = 0; i < (base != null ? base.length:0); i++)
      array[i] = base[i];
    int count = base != null ? base.length:0;
    for (int e : second != null ? second:new int[] {}) {
      boolean match = false;
      for (int f : base != null ? base:new int[] {}) {
        if (e == f) {
          match = true;
          break;
        }
      }
      if (!match) {
        array[count] = e;
        count++;
      }
    }
    return ValueUtils.resizeInts(array, count);
  }

  /**
   * When parseLongOr gives 0 or more, the name is replaced. For example, "42" becomes "S42".
   * Negative or unparsable names are returned as they are.
   */
  public static String toSequenceName(String name) {
    long longPrefix = ValueUtils.parseLongOr(-1L, name);
    if (longPrefix >= 0)
      name = "S" + Long.toString(longPrefix);
    return name;
  }

  /**
   * Accepts 2 to 27 minus eight listed values. For example, 10 passes, while 11 and 28 fail.
   */
  public static boolean isSupportedCode(int code) {
    return code > 1 && code < 28 && code != 11 && code != 12 && code != 14 && code != 15 && code != 22 && code != 23 && code != 26 && code != 27;
  }

  public static boolean isSpecialCode(int code) {
    return code == 2 || code == 3 || code == 4 || code == 5;
  }

  /**
   * "a" and "b" give "a:b", and "a" with null gives "a:". A null or empty str1 returns string
   * untouched.
   */
  public static String joinWithColon(String str1, String string) {
    if (!ValueUtils.isNullOrEmpty(str1)) {
      String colon = Character.toString((char)((int)':'));
      str1 = str1 != null ? (colon != null ? str1.concat(colon):str1):colon;
      if (str1 != null)
        string = string != null ? str1.concat(string):str1;
    }
    return string;
  }

  public static byte[] decodeBinary(String text) {
    // The seven characters of "base64:" are cut off before decoding.
    if (SBStrUtils.stringStartsWith(text, "base64:", true))
      return SBEncoding.base64DecodeArray(ValueUtils.substringFrom(7, text));
    if (SBStrUtils.stringStartsWith(text, "hex:", true))
      text = ValueUtils.trimNullable(ValueUtils.substringFrom(4, text));
    // Untagged text goes to hexToBytes as is, without the trim that the "hex:" branch applies.
    return ValueUtils.hexToBytes(text);
  }
}

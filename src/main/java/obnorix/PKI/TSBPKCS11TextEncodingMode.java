package obnorix.PKI;

/**
 * How a session encodes a PIN for C_Login: ordinal 0 UTF-8, 1 the ANSI bytes, 2 UTF-8 and, when
 * the token refuses it, the ANSI bytes as well.
 */
public enum TSBPKCS11TextEncodingMode {
  temStandard, temAnsi, temUTF8WithAnsiFallback;

  public final int fpcOrdinal() {
    return ordinal();
  }

  public static TSBPKCS11TextEncodingMode fpcValueOf(int ordinal) {
    return values()[ordinal];
  }
}

package obnorix.PKI;

/**
 * How a PKCS#11 session uses its token; ordinal 0 is the compatible mode.
 */
public enum TSBPKCS11TokenAccessMode {
  tamCompatible, tamFull;

  /** Position in the declaration, as the set constants and the switches on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}

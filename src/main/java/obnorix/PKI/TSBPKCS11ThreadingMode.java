package obnorix.PKI;

/**
 * How a PKCS#11 module is initialized; ordinal 1 lets the loader retry without OS locking.
 */
public enum TSBPKCS11ThreadingMode {
  ptmDefault, ptmTrySingleThreaded;

  /** Position in the declaration, as the set constants and the switches on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}

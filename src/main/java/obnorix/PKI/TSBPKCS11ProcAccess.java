package obnorix.PKI;

/**
 * How the PKCS#11 module's functions are looked up; ordinal 3 loads with NSS rules.
 */
public enum TSBPKCS11ProcAccess {
  ppaAuto, ppaAutoRelaxed, ppaGetProcAddress, ppaNSS;

  /** Position in the declaration, as the set constants and the switches on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}

package obnorix.SSL;

/**
 * TLS certificate type, by its wire code (RFC 6091, RFC 7250): X.509, OpenPGP, raw public key.
 */
public enum TElSSLCertificateType {
  ctX509, ctPGP, ctRawKey;

  /** Position in the declaration, as the set constants and the switches on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }

  public static TElSSLCertificateType fpcValueOf(int ordinal) {
    return values()[ordinal];
  }
}

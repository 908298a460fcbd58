package obnorix.SSL;

/**
 * Status request type of the TLS certificate_status extension (RFC 6066): ocsp is 1.
 */
public enum TSBCertificateStatusType {
  cstUnknown, cstOCSP;

  /** Position in the declaration, as the set constants and the switches on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}

package obnorix.PKI;

/**
 * Which revocation references are written: 0 all, 1 the CRL ones, 2 the OCSP ones, each kind still
 * written when the other is empty.
 */
public enum TSBCMSRevocationRefsWriteMode {
  rrwmWriteAll, rrwmWriteCRLIfPresent, rrwmWriteOCSPIfPresent;

  /** Position in the declaration, as the set constants and the switches on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}

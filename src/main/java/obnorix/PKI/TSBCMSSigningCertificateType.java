package obnorix.PKI;

/**
 * Signing-certificate attribute a CMS signature carries.
 */
public enum TSBCMSSigningCertificateType {
  sctESSSigningCertificate, sctESSSigningCertificateV2, sctOtherSigningCertificate;

  /** Position in the declaration, as the set constants and the switches on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}

package obnorix.PKI;

/**
 * Signing-certificate attribute a CMS signature carries.
 */
public enum TSBCMSSigningCertificateType {
  sctESSSigningCertificate, sctOtherSigningCertificate, sctESSSigningCertificateV2;

  /** Position in the declaration, as the set constants and the switches on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}

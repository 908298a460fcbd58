package obnorix.PKI;

/**
 * CKA_CERTIFICATE_TYPE values: CKC_X_509, CKC_X_509_ATTR_CERT, CKC_WTLS, then vendor defined.
 */
public enum TElPKCS11CertificateType {
  pctX509, pctAttribute, pctWTLS, pctVendorDefined;

  /** Position in the declaration, as the set constants and the switches on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}

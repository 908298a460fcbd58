package obnorix.PKI;

/**
 * Kind of a PKCS#11 object: the CKO_ classes, then the certificate kinds.
 */
public enum TSBPKCS11ObjectType {
  otUnknown, otData, otCertificate, otPublicKey, otPrivateKey, otSecretKey, otDomainParameters,
  otX509Certificate, otX509AttributeCertificate, otWTLSCertificate;

  /** Position in the declaration, as the set constants and the switches on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}

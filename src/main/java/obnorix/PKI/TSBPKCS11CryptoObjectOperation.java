package obnorix.PKI;

/**
 * The object-creating operations of a PKCS#11 session that an event may report.
 */
public enum TSBPKCS11CryptoObjectOperation {
  pcooCreateData, pcooCreateCertificate, pcooCreatePublicKey, pcooCreatePrivateKey,
  pcooCreateSecretKey, pcooCreateDomainParams, pcooGenerateKey, pcooGenerateKeyPair;

  /** Position in the declaration, as the set constants and the switches on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}

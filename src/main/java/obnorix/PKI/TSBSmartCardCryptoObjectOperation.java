package obnorix.PKI;

/**
 * The object-creating operations of a smart-card provider that its attributes-prepared event may
 * report.
 */
public enum TSBSmartCardCryptoObjectOperation {
  scooCreateData, scooCreateCertificate, scooCreatePublicKey, scooCreatePrivateKey,
  scooCreateSecretKey, scooGenerateKey, scooGenerateKeyPair;

  public final int fpcOrdinal() {
    return ordinal();
  }
}

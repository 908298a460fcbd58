package obnorix.PKI;

/**
 * Order in which a certificate and its keys are written to a token; 1 puts the certificate first,
 * 2 and 3 the key pair.
 */
public enum TSBPKCS11CertStorageImportOrder {
  csioAuto, csioCertificateFirst, csioKeyFirst, csioPublicKeyFirst;

  /** Position in the declaration, as the set constants and the switches on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}

package obnorix.PKI;

/**
 * What a PKCS#11 storage context wraps: a certificate (the default) or a key.
 */
public enum TSBPKCS11StgCtxType {
  sctCertificate, sctKey;

  /** Position in the declaration, as the set constants and the switches on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}

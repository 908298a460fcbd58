package obnorix.PKI;

/**
 * Operation of a PKCS#11 crypto context.
 */
public enum TSBPKCS11CryptoContextOperation {
  ccoEncrypt, ccoDecrypt, ccoSignDetached, ccoVerifyDetached, ccoHash;

  /** Position in the declaration, as the set constants and the switches on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}

package obnorix.PKI;

/**
 * Operation of a smart-card crypto context.
 */
public enum TSBSmartCardCryptoContextOperation {
  sccoEncrypt, sccoDecrypt, sccoSignDetached, sccoVerifyDetached, sccoHash;

  /** Position in the declaration, as the set constants and the switches on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}

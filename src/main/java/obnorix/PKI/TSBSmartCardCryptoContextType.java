package obnorix.PKI;

/**
 * What a smart-card crypto context does; the provider treats ordinal 1 as symmetric (streamed) and
 * ordinal 2 as public-key (spooled) work, as for PKCS#11 contexts.
 */
public enum TSBSmartCardCryptoContextType {
  scctUndefined, scctSymCrypto, scctPKICrypto, scctHash, scctHMAC;

  public final int fpcOrdinal() {
    return ordinal();
  }
}

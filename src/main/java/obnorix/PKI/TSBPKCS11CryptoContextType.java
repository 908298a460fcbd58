package obnorix.PKI;

/**
 * What a PKCS#11 crypto context does; the provider treats ordinal 1 as symmetric (streamed) and
 * ordinal 2 as public-key (spooled) work.
 */
public enum TSBPKCS11CryptoContextType {
  cctUndefined, cctSymCrypto, cctPKICrypto, cctHash, cctHMAC;

  public final int fpcOrdinal() {
    return ordinal();
  }

  public static TSBPKCS11CryptoContextType fpcValueOf(int ordinal) {
    return values()[ordinal];
  }
}

package obnorix.PKI;

/**
 * Order of the keys in the KDF output of TElECIESCrypto: ordinal 0 the cipher key first, then
 * the MAC key; 1 the reverse.
 */
public enum TSBECIESKDFInterpretation {
  kiEncMac, kiMacEnc;

  public final int fpcOrdinal() {
    return ordinal();
  }

  public static TSBECIESKDFInterpretation fpcValueOf(int ordinal) {
    return values()[ordinal];
  }
}

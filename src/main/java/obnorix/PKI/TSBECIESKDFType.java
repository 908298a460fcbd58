/*
 * Ordinals round-trip through fpcOrdinal and fpcValueOf: 0 is KDF1, 1 is KDF2, and any other value
 * throws.
 */
package obnorix.PKI;

/**
 * Key derivation function of TElECIESCrypto.
 */
public enum TSBECIESKDFType {
  ktKDF1, ktKDF2;

  public final int fpcOrdinal() {
    return ordinal();
  }

  public static TSBECIESKDFType fpcValueOf(int ordinal) {
    return values()[ordinal];
  }
}

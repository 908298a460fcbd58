package obnorix.PKI;

/**
 * File digest of an Authenticode signature, in the order of SBAuthenticode.getDigestAlgorithmOID;
 * ordinal 0 is unknown and refused when signing.
 */
public enum TSBAuthenticodeDigestAlgorithm {
  acdUnknown, acdMD5, acdSHA1, acdSHA224, acdSHA256, acdSHA384, acdSHA512, acdSHA3_224,
  acdSHA3_256, acdSHA3_384, acdSHA3_512;

  /** Position in the declaration, as the set constants and the switches on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }

  public static TSBAuthenticodeDigestAlgorithm fpcValueOf(int ordinal) {
    return values()[ordinal];
  }
}

package obnorix.PKI;

/**
 * Key agreement output that ECIES feeds to its KDF: ordinal 0 the point's x||y, 1 only x, 2 the
 * hash of x||y, 3 the hash of x (TElECIESCrypto).
 */
public enum TSBECIESKAType {
  katCoordinate, katXCoordinate, katHashedCoordinate, katHashedXCoordinate;

  public final int fpcOrdinal() {
    return ordinal();
  }

  public static TSBECIESKAType fpcValueOf(int ordinal) {
    return values()[ordinal];
  }
}

package obnorix.PKI;

/**
 * Kind of code-signing statement an Authenticode signature carries; ordinals 1 and 2 are the ones
 * SBAuthenticode.getStatementTypeOID maps to key-purpose OIDs.
 */
public enum TSBAuthenticodeStatementType {
  acsUnknown, acsIndividual, acsCommercial;

  public final int fpcOrdinal() {
    return ordinal();
  }

  public static TSBAuthenticodeStatementType fpcValueOf(int ordinal) {
    return values()[ordinal];
  }
}

package obnorix.PKI;

/**
 * Legacy (a countersignature from the timestamp server) or trusted (an RFC 3161 token).
 */
public enum TSBAuthenticodeTimestampType {
  actLegacy, actTrusted;

  public final int fpcOrdinal() {
    return ordinal();
  }

  public static TSBAuthenticodeTimestampType fpcValueOf(int ordinal) {
    return values()[ordinal];
  }
}

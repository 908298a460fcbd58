package obnorix.PKI;

/**
 * Place of a signature in a CAdES structure.
 */
public enum TSBCAdESSignatureType {
  cstMain, cstCountersignature, cstTimestamp;

  /** Position in the declaration, as the set constants and the switches on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}

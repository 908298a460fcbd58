package obnorix.PKI;

/**
 * Kind of a CMS timestamp. Ordinal 0 covers the signature value and ordinal 6 the signed content,
 * as TElCMSTimestamp's imprint check counts.
 */
public enum TSBCMSTimestampType {
  cvtGeneric, cvtESC, cvtCertsAndCRLs, cvtArchive, cvtArchive2, cvtArchive3, cvtContent;

  /** Position in the declaration, as the set constants and the switches on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}

package obnorix.PKI;

/**
 * Kind of an item collected from a CMS signature's validation data.
 */
public enum TSBCMSItemType {
  citCertificate, citCRL, citOCSPResponse, citTimestamp;

  /** Position in the declaration, as the set constants and the switches on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}

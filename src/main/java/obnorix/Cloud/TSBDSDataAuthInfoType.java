package obnorix.Cloud;

/**
 * Authentication of stored data: none, one digest over the data (basic), or digests per block (extended).
 */
public enum TSBDSDataAuthInfoType {
  aitNone, aitBasic, aitExtended;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}

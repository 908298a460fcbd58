package obnorix.Cloud;

/**
 * Which drives of an owner are loaded: none, the default drive only, or all of them.
 */
public enum TSBOneDriveDrivesUsage {
  oduNone, oduDefault, oduAll;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}

package obnorix.Cloud;

/**
 * Item status of a Box file or folder.
 */
public enum TSBBoxObjectStatus {
  bosUnknown, bosActive, bosTrashed;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}

package obnorix.Cloud;

/**
 * Status of a Box user account.
 */
public enum TSBBoxUserStatus {
  busUnknown, busActive, busInactive;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}

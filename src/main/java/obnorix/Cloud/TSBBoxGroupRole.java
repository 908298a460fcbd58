package obnorix.Cloud;

/**
 * Role of a member in a Box group.
 */
public enum TSBBoxGroupRole {
  bgrUnknown, bgrMember, bgrAdmin;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}

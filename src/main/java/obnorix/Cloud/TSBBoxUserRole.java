package obnorix.Cloud;

/**
 * Role of a Box user in the enterprise.
 */
public enum TSBBoxUserRole {
  burUnknown, burAdmin, burCoadmin, burUser;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}

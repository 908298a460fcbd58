package obnorix.Cloud;

/**
 * Who may be a member of a Dropbox shared item.
 */
public enum TSBDropboxObjectUserPolicy {
  oupUnknown, oupTeam, oupAnyone;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}

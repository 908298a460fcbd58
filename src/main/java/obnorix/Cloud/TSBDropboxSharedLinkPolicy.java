package obnorix.Cloud;

/**
 * Who may open a Dropbox shared folder's links.
 */
public enum TSBDropboxSharedLinkPolicy {
  slpUnknown, slpAnyone, slpUsers;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}

package obnorix.Cloud;

/**
 * Who may join a Dropbox shared folder.
 */
public enum TSBDropboxSharedFolderJoinPolicy {
  djpUnknown, djpFromTeamOnly, djpFromAnyone;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}

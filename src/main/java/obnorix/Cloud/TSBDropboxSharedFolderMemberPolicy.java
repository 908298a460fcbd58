package obnorix.Cloud;

/**
 * Who may be a member of a Dropbox shared folder.
 */
public enum TSBDropboxSharedFolderMemberPolicy {
  dmpUnknown, dmpTeam, dmpAnyone;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}

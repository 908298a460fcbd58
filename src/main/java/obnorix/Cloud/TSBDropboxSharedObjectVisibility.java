package obnorix.Cloud;

/**
 * Visibility of a Dropbox shared link or object.
 */
public enum TSBDropboxSharedObjectVisibility {
  sovUnknown, sovPublic, sovTeamOnly, sovPassword, sovTeamAndPassword, sovSharedFolderOnly;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}

package obnorix.Cloud;

/**
 * Access a member has to a Dropbox shared item.
 */
public enum TSBDropboxObjectAccessLevel {
  alUnknown, alOwner, alEditor, alViewer, alViewerNoComment;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}

package obnorix.Cloud;

/**
 * Kind of a Dropbox group.
 */
public enum TSBDropboxGroupType {
  gtUnknown, gtTeam, gtUserManaged;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}

package obnorix.Cloud;

/**
 * Sort order of a Paper document listing.
 */
public enum TSBDropboxDocumentSortOrder {
  dsoUnspecified, dsoAscending, dsoDescending;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}

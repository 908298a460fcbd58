package obnorix.Cloud;

/**
 * Sort key of a Paper document listing: unspecified, accessed, modified or created.
 */
public enum TSBDropboxDocumentSortMode {
  dsmUnspecified, dsmAccessed, dsmModified, dsmCreated;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}

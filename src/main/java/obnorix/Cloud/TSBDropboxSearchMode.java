package obnorix.Cloud;

/**
 * What a Dropbox search looks in: unspecified (0), file names (1), names and content (2) or deleted file names (3).
 */
public enum TSBDropboxSearchMode {
  dsmUnspecified, dsmFilename, dsmFilenameAndContent, dsmDeletedFilename;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}

package obnorix.Cloud;

/**
 * What a Dropbox object identifier is: a path (0), an id (1) or a revision, sent with a rev: prefix (2).
 */
public enum TSBDropboxDataStorageIdentifierType {
  ditPath, ditID, ditRevision;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}

package obnorix.Cloud;

/**
 * Which Paper documents a listing returns: unspecified, those accessed or those created.
 */
public enum TSBDropboxDocumentFilter {
  ddfUnspecified, ddfDocsAccessed, ddfDocsCreated;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}

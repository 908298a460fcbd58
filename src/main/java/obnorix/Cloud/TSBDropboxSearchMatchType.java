package obnorix.Cloud;

/**
 * How a Dropbox search result matched; only the unspecified kind is set.
 */
public enum TSBDropboxSearchMatchType {
  dsmtUnspecified;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}

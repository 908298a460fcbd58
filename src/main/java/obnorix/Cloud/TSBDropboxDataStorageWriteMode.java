package obnorix.Cloud;

/**
 * How a Dropbox upload treats an existing file: add, overwrite or update a given revision.
 */
public enum TSBDropboxDataStorageWriteMode {
  wmUnknown, wmAdd, wmOverwrite, wmUpdate;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}

package obnorix.Cloud;

/**
 * Kind of an Azure file service object: not known yet, a file or a directory.
 */
public enum TSBAzureFileServiceDataStorageObjectType {
  otUnknown, otFile, otFolder;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}

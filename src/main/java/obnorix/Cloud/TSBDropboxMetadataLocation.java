package obnorix.Cloud;

/**
 * Where the Dropbox storage keeps metadata files: beside the objects (0), in a subfolder of each folder (1) or in one tree under the root (2).
 */
public enum TSBDropboxMetadataLocation {
  dmlColocatedObjects, dmlFolderSubfolder, dmlRootFolder;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}

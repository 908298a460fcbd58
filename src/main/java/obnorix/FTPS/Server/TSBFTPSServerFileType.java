package obnorix.FTPS.Server;

/**
 * Kind of entry in a server listing; MLSD writes type=file, type=dir or type=cdir for ordinals 0, 1, 2.
 */
public enum TSBFTPSServerFileType {
  fstFile, fstDirectory, fstCurrentDirectory;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}

package obnorix.FTPS.Client;

/**
 * File operation an FTPS client reports before and after running it.
 */
public enum TSBFtpFileOperation {
  ffoDownloadFile, ffoUploadFile, ffoDeleteFile, ffoMakeDir;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}

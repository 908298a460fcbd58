/*
 * Public message texts for missing files, denied permission and failed operations, plus a default
 * value for the remaining authentication types.
 */
package obnorix.SFTP.Server;

public final class SBSimpleSFTPServer {
  public final static String SFileNotFound = "File not found";
  public final static String SPermissionDenied = "Permission denied";
  public final static String SOperationFailed = "Operation failed";
  public final static String SFileReadOpFailed = "Read operation failed";
  public final static String SFileWriteOpFailed = "Write operation failed";
  public final static String DefaultRemainingAuthTypes = "default";
  public SBSimpleSFTPServer() {
    super();
  }
}

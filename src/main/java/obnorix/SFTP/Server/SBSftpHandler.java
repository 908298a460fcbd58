/*
 * Holds the error text raised when a handler has no server assigned.
 */
package obnorix.SFTP.Server;

public final class SBSftpHandler {
  final static String sServerNotAssigned = "Server was not assigned";
  public SBSftpHandler() {
    super();
  }
}

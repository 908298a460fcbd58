/*
 * Holds the message text used when an SFTP handler has no server.
 */
package obnorix.SFTPServer;

public final class SBSftpHandler
{
	static final String sServerNotAssigned = "Server was not assigned";
}

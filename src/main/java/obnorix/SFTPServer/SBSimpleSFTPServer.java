/*
 * Holds public message strings for a simple SFTP server: a default value for remaining
 * authentication types and texts for file-operation failures.
 */
package obnorix.SFTPServer;

public final class SBSimpleSFTPServer
{
	public static final String DefaultRemainingAuthTypes = "default";

	public static final String SFileNotFound = "File not found";
	public static final String SOperationFailed = "Operation failed";
	public static final String SPermissionDenied = "Permission denied";
	public static final String SFileReadOpFailed = "Read operation failed";
	public static final String SFileWriteOpFailed = "Write operation failed";

}

/*
 * Holds shared SFTP server settings: message strings, the lowest and highest protocol versions, a
 * buffer size, handle and file-list counts, and a global tick counter. All members are
 * package-visible statics except tickCounter, which is public.
 */
package obnorix.SFTPServer;

public final class SBSftpServer
{
	static final String SUnsupportedExtension = "Unsupported extension";
	static final String SInvalidHandle = "Invalid handle";
	static final String SInvalidPacket = "Invalid packet";
	static final String SUnsupportedPacketType = "Unsupported packet type";
	static final String SDisconnectInvalidPacketSize = "Invalid packet size";

	// Constants
	static final byte SFTP_MIN_VERSION = 2;
	static final byte SFTP_MAX_VERSION = 6;

	static final String SSuccess = "Success";
	static final String SUnsupportedValue = "Unsupported value";
	static final String SUnsupportedVersion = "Unsupported version";
	static final String SNoFiles = "No files";
	static final String SNoMoreHandlesAvailable = "No more file handles available";
	static final int BUFFER_SIZE = 132072;

	static final byte DEFAULT_HANDLE_COUNT = 16;
	static final byte MAX_HANDLE_COUNT = (byte)128;
	static final byte DEFAULT_FILELIST_COUNT = 64;
	static int tickCounterMaxCount = 64;
	static long G_TickCounter;

	/**
	 * Adds one to the shared G_TickCounter on each call and always returns true; the counter is a
	 * plain static field that nothing here resets or bounds.
	 */
	public static final boolean tickCounter()
	{
		boolean result;

		G_TickCounter = G_TickCounter + 1;

		result = true;
		return result;
	}

}

/*
 * Holds shared settings, size limits and error message texts for the SFTP client as static
 * members, plus a global tick counter advanced by tickCounter.
 */
package obnorix.SFTPClient;

public final class SBSftp
{

	/**
	 * Public and mutable, so a change here is seen by every later reader.
	 */
	public static int G_DefOutboundBlockSize = 65536;
	public static boolean G_DisablePacketFragmentation = true;
	static long G_TickCounter = 0;

	static final String SErrorConnectionClosed = "Connection closed by lower level protocol";

	static final String SErrorInvalidPacket = "Invalid Packet";

	static final String SErrorInvalidRequestID = "Invalid request id";
	static final String SErrorTunnelError = "Tunnel Error";
	static final String SErrorUnsupportedVersion = "Unsupported Protocol Version";
	static final int SFTP_MAX_DOWNLOAD_BLOCK_SIZE = 8388352;
	public static final int SFTP_OPTIMAL_DOWNLOAD_BLOCK_SIZE = 2096896;
	/**
	 * Stored as a short; the value stays below the positive short limit of 32767, so the cast
	 * keeps it intact.
	 */
	public static final short SFTP_OPTIMAL_UPLOAD_BLOCK_SIZE = (short)32512;
	static final String SFailedToRemoveFiles = "Failed to remove files:\r\n";
	static final String SNotATextHandle = "The supplied handle is not a text file handle";
	static final String SNotConnected = "SFTP component not connected";
	static final String SNotInSyncMode = "SFTP Client is not in synchronous mode";
	static final String SRemovalAlreadyInProgress = "Removal is already in progress";
	public static final String SResizeNotSupported = "New file size must be greater or equal than its current size";
	static int tickCounterMaxCount = 16;

	/**
	 * Each call adds exactly one to G_TickCounter; tickCounterMaxCount is not consulted here.
	 */
	public static final void tickCounter()
	{
		G_TickCounter++;
	}

}

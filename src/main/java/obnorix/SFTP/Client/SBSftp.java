package obnorix.SFTP.Client;

/**
 * Holds package-wide message strings, block sizes and the shared tick counter; all members are
 * static.
 */
public final class SBSftp
{
  /**
   * Incremented by each call to tickCounter().
   */
  static long G_TickCounter;

  static int tickCounterMaxCount = 16;

  /**
   * Set this to false to allow fragmentation of outgoing packets
   */ 
  public static boolean G_DisablePacketFragmentation = true;

  /**
   * The preferred maximum size of block to upload
   */
  public static int G_DefOutboundBlockSize = 65536;

  final static String SErrorUnsupportedVersion = "Unsupported Protocol Version";

  final static String SErrorInvalidRequestID = "Invalid request id";

  final static String SErrorInvalidPacket = "Invalid Packet";

  final static String SErrorConnectionClosed = 
    "Connection closed by lower level protocol";

  final static String SErrorTunnelError = "Tunnel Error";

  final static String SNotConnected = "SFTP component not connected";

  final static String SNotInSyncMode = "SFTP Client is not in synchronous mode";

  final static String SRemovalAlreadyInProgress = 
    "Removal is already in progress";

  /**
   * Ends with a colon and CRLF, so any text appended to it starts on a new line.
   */
  final static String SFailedToRemoveFiles = "Failed to remove files:\r\n";

  /**
   * Maximum size for downloaded chunks
   */ 
  static final int SFTP_MAX_DOWNLOAD_BLOCK_SIZE = 8388352;

  /**
   * Optimal size for downloaded chunks
   */
  public static final int SFTP_OPTIMAL_DOWNLOAD_BLOCK_SIZE = 2096896;

  /**
   * Stored as a short: 32512 fits below Short.MAX_VALUE (32767), but a larger value would need a
   * cast.
   */
  public static final short SFTP_OPTIMAL_UPLOAD_BLOCK_SIZE = 32512;

  static final String SNotATextHandle = 
    "The supplied handle is not a text file handle";

  /**
   * This is the rule TElSftpStream.setFileSize enforces, since it rejects any size smaller than
   * the current one.
   */
  public static final String SResizeNotSupported = 
    "New file size must be greater or equal than its current size";

  public static final void tickCounter()
  {
      // This only ever increments; nothing shown here resets the counter.
      G_TickCounter++;
  }

}

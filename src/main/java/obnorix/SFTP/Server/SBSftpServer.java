/*
 * Holds shared constants for the SFTP server: a buffer size, default file-list and handle counts,
 * the supported protocol version range, and status and error message texts. It also keeps a
 * process-wide tick counter that tickCounter() advances.
 */
package obnorix.SFTP.Server;

public final class SBSftpServer {
  final static int BUFFER_SIZE = 132072;
  
  final static byte DEFAULT_FILELIST_COUNT = (byte)64;
  
  final static byte DEFAULT_HANDLE_COUNT = (byte)16;
  
  final static byte MAX_HANDLE_COUNT = -128;
  
  static long G_TickCounter;
  
  final static String SInvalidHandle = "Invalid handle";
  
  final static String SDisconnectInvalidPacketSize = "Invalid packet size";
  
  final static String SInvalidPacket = "Invalid packet";
  
  final static String SNoFiles = "No files";
  
  final static String SNoMoreHandlesAvailable = "No more file handles available";
  
  final static String SSuccess = "Success";
  
  final static String SUnsupportedVersion = "Unsupported version";
  
  final static String SUnsupportedValue = "Unsupported value";
  
  final static String SUnsupportedPacketType = "Unsupported packet type";
  
  final static String SUnsupportedExtension = "Unsupported extension";
  
  /**
   * The lowest and highest protocol versions are 2 and 6.
   */
  final static byte SFTP_MIN_VERSION = (byte)2;
  
  final static byte SFTP_MAX_VERSION = (byte)6;
  
  static int tickCounterMaxCount = 64;
  
  public SBSftpServer() {
    super();
  }
  
  /**
   * Adds one to the static G_TickCounter on every call and always returns true.
   */
  public static final boolean tickCounter() {
    ++G_TickCounter;
    return true;
  }
}

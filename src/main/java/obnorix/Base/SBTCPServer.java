/*
 * Keeps TCP server error texts; the bind and listen ones take a string and two integers.
 */
package obnorix.Base;

// 
// Basic TCP server 
// 
public final class SBTCPServer
{
  static final String SUnsupportedFunction = "Unsupported";
  static final String SFailedBindSocket = "Failed to bind a server socket %s:%d (error %d)";
  static final String SFailedListenSocket = "Failed to listen on the socket %s:%d (error %d)";
}

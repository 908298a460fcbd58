package obnorix.FTPS.Server;

/**
 * State of the FTPS server's data channel; TElFTPSServer compares ordinals 0..5 in this order.
 */
public enum TSBFTPSInternalConnectionStatus {
  fcisNotConnected, fcisPending, fcisEstablishingSSL, fcisConnected, fcisShuttingDownSSL, fcisDisconnected;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}

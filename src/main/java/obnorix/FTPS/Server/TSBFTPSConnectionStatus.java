package obnorix.FTPS.Server;

/**
 * Data connection state an OnDataConnectionNeeded handler reports back.
 */
public enum TSBFTPSConnectionStatus {
  fcsDisconnected, fcsPending, fcsConnected;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}

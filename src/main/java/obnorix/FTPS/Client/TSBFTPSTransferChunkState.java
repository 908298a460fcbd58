package obnorix.FTPS.Client;

/**
 * Progress of one chunk of a multi-part transfer.
 */
public enum TSBFTPSTransferChunkState {
  tcsPrepared, tcsActive, tcsSucceeded, tcsFailed;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}

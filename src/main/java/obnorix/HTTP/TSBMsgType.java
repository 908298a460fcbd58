package obnorix.HTTP;

/**
 * Type of the fragmented WebSocket message in progress: none, binary (1) or text (2), as the
 * continuation handler switches on it.
 */
public enum TSBMsgType {
  wmtNone, wmtBinary, wmtText;

  public final int fpcOrdinal() {
    return ordinal();
  }
}

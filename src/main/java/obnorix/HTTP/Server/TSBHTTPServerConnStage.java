package obnorix.HTTP.Server;

/**
 * What the server connection is reading: headers (0), a body (1), or a tunnelled stream.
 */
public enum TSBHTTPServerConnStage {
  csHeader, csBody, csTunnel;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}

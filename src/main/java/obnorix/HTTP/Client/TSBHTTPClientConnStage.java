package obnorix.HTTP.Client;

/**
 * Stage of the HTTP client's exchange on its connection: the TLS handshake, sending the request,
 * reading the response (the only stage that waits for incoming data).
 */
public enum TSBHTTPClientConnStage {
  csHandshake, csRequest, csResponse;

  /** Position in the declaration, as the set constants and the switches on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}

package obnorix.HTTP.Client;

/**
 * Keep-alive policy of the HTTP client: 0 and 2 follow the server's version, 1 forces keep-alive
 * on, 3 off.
 */
public enum TSBHTTPKeepAlivePolicy {
  kapStandardDefined, kapPreferKeepAlive, kapRelyOnServer, kapKeepAlivesDisabled;

  /** Position in the declaration, as the set constants and the switches on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}

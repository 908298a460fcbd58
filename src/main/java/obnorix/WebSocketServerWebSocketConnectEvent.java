package obnorix;

import java.util.EventObject;

/**
 * All fields start null. Per their comments, the header fields hold empty text rather than a value
 * when a header was not sent. queryString excludes the '?'.
 */
public class WebSocketServerWebSocketConnectEvent extends EventObject {
  /**
   * ID of the connection.
   */
  public long connectionID = 0;

  /**
   * WebSocket request query string (the string after '?' in the original URI).
   */
  public String queryString = null;

  /**
   * "Sec-WebSocket-Key" HTTP header value, if sent, otherwise empty.
   */
  public String key = null;

  /**
   * "Sec-WebSocket-Protocol" HTTP header value, if sent, otherwise empty.
   */
  public String subProtocol = null;

  /**
   * "Sec-WebSocket-Extensions" HTTP header value, if sent, otherwise empty.
   */
  public String extensions = null;

  public WebSocketServerWebSocketConnectEvent(Object source) {
    super(source);
  }
}

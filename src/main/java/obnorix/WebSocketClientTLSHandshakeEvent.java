package obnorix;

import java.util.EventObject;

/**
 * abort starts false, so the handshake continues unless a handler sets it true.
 */
public class WebSocketClientTLSHandshakeEvent extends EventObject {
  /**
   * The server's DNS name.
   */
  public String host = null;

  /**
   * Setting this parameter to true will result in an immediate abortion of the connection.
   */
  public boolean abort = false;

  public WebSocketClientTLSHandshakeEvent(Object source) {
    super(source);
  }
}

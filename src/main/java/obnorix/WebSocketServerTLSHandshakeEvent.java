package obnorix;

import java.util.EventObject;

/**
 * serverName starts null. abort starts false, so the handshake continues unless a handler sets it.
 */
public class WebSocketServerTLSHandshakeEvent extends EventObject {
  /**
   * The ID of the incoming connection.
   */
  public long connectionID = 0;

  /**
   * The server name requested by the client.
   */
  public String serverName = null;

  /**
   * Setting this parameter to true will result in an immediate abortion of the connection.
   */
  public boolean abort = false;

  public WebSocketServerTLSHandshakeEvent(Object source) {
    super(source);
  }
}

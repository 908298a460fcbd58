package obnorix;

import java.util.EventObject;

/**
 * connectionID is the value the later data, error and disconnect events use to name this peer.
 */
public class WebSocketServerConnectEvent extends EventObject {
  /**
   * ID of the connection.
   */
  public long connectionID = 0;

  /**
   * Remote address of the new connection.
   */
  public String remoteAddress = null;

  /**
   * Remote port of the new connection.
   */
  public int remotePort = 0;

  public WebSocketServerConnectEvent(Object source) {
    super(source);
  }
}

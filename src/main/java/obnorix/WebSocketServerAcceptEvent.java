package obnorix;

import java.util.EventObject;

/**
 * accept starts false, so an incoming connection is refused unless a handler sets it to true.
 */
public class WebSocketServerAcceptEvent extends EventObject {
  /**
   * IP address of the incoming connection.
   */
  public String remoteAddress = null;

  /**
   * Port number of the incoming connection.
   */
  public int remotePort = 0;

  /**
   * If this parameter is true, the connection will be accepted.
   */
  public boolean accept = false;

  public WebSocketServerAcceptEvent(Object source) {
    super(source);
  }
}

/*
 * Event whose single field, connectionID, names the connection; zero until it is assigned.
 */
package obnorix;

import java.util.EventObject;

public class WebSocketServerKeepAliveResponseEvent extends EventObject {
  /**
   * ID of the connection.
   */
  public long connectionID = 0;

  public WebSocketServerKeepAliveResponseEvent(Object source) {
    super(source);
  }
}

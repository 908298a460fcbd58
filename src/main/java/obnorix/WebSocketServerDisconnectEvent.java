/*
 * Event identifying a connection by its long connectionID, zero until assigned.
 */
package obnorix;

import java.util.EventObject;

public class WebSocketServerDisconnectEvent extends EventObject {
  /**
   * ID of the connection.
   */
  public long connectionID = 0;

  public WebSocketServerDisconnectEvent(Object source) {
    super(source);
  }
}

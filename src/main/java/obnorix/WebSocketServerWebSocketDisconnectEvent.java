/*
 * Event carrying only the long connectionID, in a class separate from the plain disconnect event.
 */
package obnorix;

import java.util.EventObject;

public class WebSocketServerWebSocketDisconnectEvent extends EventObject {
  /**
   * ID of the connection.
   */
  public long connectionID = 0;

  public WebSocketServerWebSocketDisconnectEvent(Object source) {
    super(source);
  }
}

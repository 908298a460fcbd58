/*
 * Event carrying only the connectionID of the incoming connection, zero until it is assigned.
 */
package obnorix;

import java.util.EventObject;

public class WebSocketServerTLSShutdownEvent extends EventObject {
  /**
   * ID of the incoming connection.
   */
  public long connectionID = 0;

  public WebSocketServerTLSShutdownEvent(Object source) {
    super(source);
  }
}

/*
 * Event carrying only the server host name, which stays null until it is assigned.
 */
package obnorix;

import java.util.EventObject;

public class WebSocketClientTLSShutdownEvent extends EventObject {
  /**
   * The server's DNS name.
   */
  public String host = null;

  public WebSocketClientTLSShutdownEvent(Object source) {
    super(source);
  }
}

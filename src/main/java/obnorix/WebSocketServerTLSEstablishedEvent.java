package obnorix;

import java.util.EventObject;

/**
 * Carries only the connection ID. Version, ciphersuite and abort exist only on the client's event.
 */
public class WebSocketServerTLSEstablishedEvent extends EventObject {
  /**
   * The ID of the incoming connection.
   */
  public long connectionID = 0;

  public WebSocketServerTLSEstablishedEvent(Object source) {
    super(source);
  }
}

package obnorix;

import java.util.EventObject;

/**
 * There is one event per fragment. Join text for a connection until last is true.
 */
public class WebSocketServerTextDataEvent extends EventObject {
  /**
   * ID of the connection.
   */
  public long connectionID = 0;

  /**
   * A string that holds incoming data.
   */
  public String text = null;

  /**
   * Incoming data similar meaning as "FIN" bit in WebSocket protocol.
   */
  public boolean last = false;

  public WebSocketServerTextDataEvent(Object source) {
    super(source);
  }
}

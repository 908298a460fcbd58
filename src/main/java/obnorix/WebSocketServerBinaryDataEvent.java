package obnorix;

import java.util.EventObject;

/**
 * buffer holds one fragment. Join fragments for a connection until last is true to get the whole
 * message.
 */
public class WebSocketServerBinaryDataEvent extends EventObject {
  /**
   * ID of the connection.
   */
  public long connectionID = 0;

  /**
   * A byte array that holds incoming data.
   */
  public byte[] buffer = null;

  /**
   * Incoming data similar meaning as "FIN" bit in WebSocket protocol.
   */
  public boolean last = false;

  public WebSocketServerBinaryDataEvent(Object source) {
    super(source);
  }
}

package obnorix;

import java.util.EventObject;

/**
 * Raw connection bytes, separate from the text and binary message events.
 */
public class WebSocketServerDataEvent extends EventObject {
  /**
   * ID of the connection.
   */
  public long connectionID = 0;

  /**
   * Connection data.
   */
  public byte[] buffer = null;

  public WebSocketServerDataEvent(Object source) {
    super(source);
  }
}

package obnorix;

import java.util.EventObject;

/**
 * A message may span several events. Only the one with last set to true completes it.
 */
public class WebSocketClientTextDataEvent extends EventObject {
  /**
   * A string that holds incoming data.
   */
  public String text = null;

  /**
   * Incoming data similar meaning as "FIN" bit in WebSocket protocol.
   */
  public boolean last = false;

  public WebSocketClientTextDataEvent(Object source) {
    super(source);
  }
}

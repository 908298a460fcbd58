/*
 * Event with no fields of its own; only the source is held.
 */
package obnorix;

import java.util.EventObject;

public class WebSocketClientKeepAliveResponseEvent extends EventObject {
  public WebSocketClientKeepAliveResponseEvent(Object source) {
    super(source);
  }
}

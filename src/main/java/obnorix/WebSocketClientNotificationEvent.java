package obnorix;

import java.util.EventObject;

/**
 * Both fields start null, and eventParam is optional, so handlers must cope with it being absent.
 */
public class WebSocketClientNotificationEvent extends EventObject {
  /**
   * The ID associated with the event.
   */
  public String eventID = null;

  /**
   * The optional additional parameters for the event.
   */
  public String eventParam = null;

  public WebSocketClientNotificationEvent(Object source) {
    super(source);
  }
}

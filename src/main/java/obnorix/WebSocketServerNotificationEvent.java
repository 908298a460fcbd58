package obnorix;

import java.util.EventObject;

/**
 * Unlike most server events, this carries no connection ID. Both fields start null.
 */
public class WebSocketServerNotificationEvent extends EventObject {
  /**
   * The ID associated with the event.
   */
  public String eventID = null;

  /**
   * The optional additional parameters for the event.
   */
  public String eventParam = null;

  public WebSocketServerNotificationEvent(Object source) {
    super(source);
  }
}

/*
 * Notification event holding an event identifier and its parameter string, both filled before
 * dispatch.
 */
package obnorix;

import java.util.EventObject;

public class MessageSignerNotificationEvent extends EventObject{

  public String eventID = null;
  public String eventParam = null;

  public MessageSignerNotificationEvent(Object component) {
    super(component);
  }
}

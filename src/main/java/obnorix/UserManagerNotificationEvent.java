/*
 * Passes an event identifier and its parameter string from fireNotification to the listener.
 */
package obnorix;

import java.util.EventObject;

public class UserManagerNotificationEvent extends EventObject {

  public String eventID = null;

  public String eventParam = null;

  public UserManagerNotificationEvent(Object source) {
    super(source);
  }
}

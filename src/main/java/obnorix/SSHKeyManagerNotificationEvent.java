/*
 * Carries an event identifier and its parameter to SSHKeyManagerEventListener.notification.
 */
package obnorix;

import java.util.EventObject;

public class SSHKeyManagerNotificationEvent extends EventObject {
  public String eventID = null;
  public String eventParam = null;

  public SSHKeyManagerNotificationEvent(Object s) {
    super(s);
  }
}

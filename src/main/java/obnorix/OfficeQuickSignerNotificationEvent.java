/*
 * Carries an event id and a parameter string to OfficeQuickSignerEventListener.notification.
 */
package obnorix;

import java.util.EventObject;

public class OfficeQuickSignerNotificationEvent extends EventObject {

  public String eventID  = null;
  public String eventParam  = null;

  public OfficeQuickSignerNotificationEvent(Object source) {
    super(source);
  }

}

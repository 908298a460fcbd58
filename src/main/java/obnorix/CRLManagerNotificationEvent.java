/*
 * Carries a notification's event ID and parameter, both null by default.
 */
package obnorix;

import java.util.EventObject;

public class CRLManagerNotificationEvent extends EventObject {

  public String eventID = null;
  public String eventParam = null;

  public CRLManagerNotificationEvent(Object source) {
    super(source);
  }
}

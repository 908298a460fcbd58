/*
 * Carries an event identifier and its parameter string, both null by default.
 */
package obnorix;

import java.util.EventObject;

public class UtilsNotificationEvent extends EventObject {

  public String eventID = null;

  public String eventParam = null;

  public UtilsNotificationEvent(Object source) {
    super(source);
  }
}

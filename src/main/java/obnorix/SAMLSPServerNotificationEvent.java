/*
 * Event object with two string fields, eventID and eventParam, both null until set.
 */
package obnorix;

import java.util.EventObject;

public class SAMLSPServerNotificationEvent extends EventObject {
  /**
   * Notification ID.
   */
  public String eventID = null;

  /**
   * Notification parameter.
   */
  public String eventParam = null;

  public SAMLSPServerNotificationEvent(Object source) {
    super(source);
  }
}

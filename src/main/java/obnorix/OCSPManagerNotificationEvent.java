/*
 * Event object that carries a notification's identifier and extra data as two public strings, both
 * null until set.
 */
package obnorix;

import java.util.EventObject;

public class OCSPManagerNotificationEvent extends EventObject 
{

  /**
   * Notification source.
   */
  public String eventID = null;
  /**
   * Extra data.
   */
  public String eventParam = null;

  public OCSPManagerNotificationEvent(Object source) {
    super(source);
  }

}

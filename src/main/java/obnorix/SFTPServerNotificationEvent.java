/*
 * Holds a notification type string and its parameters in public fields for listeners.
 */
package obnorix;

import java.util.EventObject;

public class SFTPServerNotificationEvent extends EventObject {


  /**
   * Notification type.
   */
  public String eventID = null;


  /**
   * Notification parameters.
   */
  public String eventParam = null;


  public SFTPServerNotificationEvent(Object source) {
    super(source);
  }

}

/*
 * Carries a notification as an eventID string and an eventParam string, both initially null.
 */
package obnorix;

import java.util.EventObject;

public class FTPClientNotificationEvent extends EventObject {

  public FTPClientNotificationEvent(Object source) {
    super(source);
  }

  public String eventID = null;

  public String eventParam = null;

}

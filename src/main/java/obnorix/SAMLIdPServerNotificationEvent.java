/*
 * Generic notification with an event id and a parameter string, and no connection or session id.
 */
package obnorix;

import java.util.EventObject;

public class SAMLIdPServerNotificationEvent extends EventObject {

  public String eventID = null;
  public String eventParam = null;

  public SAMLIdPServerNotificationEvent(Object source) {
    super(source);

  }

}

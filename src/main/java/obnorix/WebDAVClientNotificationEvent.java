/*
 * Carries an event identifier and its parameter, both null by default, to a listener.
 */
package obnorix;

import java.util.EventObject;

public class WebDAVClientNotificationEvent extends EventObject {

  public String eventID = null;

  public String eventParam = null;

  public WebDAVClientNotificationEvent(Object source) {
    super(source);
  }
}

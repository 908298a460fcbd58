/*
 * Holds an event ID and a parameter string, both null until assigned, and has no connection ID.
 */
package obnorix;

import java.util.EventObject;

public class WebDAVServerNotificationEvent extends EventObject {

  public String eventID;
  public String eventParam;

  public WebDAVServerNotificationEvent(Object source) {
    super(source);
      eventID = null;
    	eventParam = null;

  }

}

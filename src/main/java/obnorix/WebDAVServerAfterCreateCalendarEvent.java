/*
 * Records the connection ID, path and operation status after calendar creation; the constructor
 * leaves them zero or null.
 */
package obnorix;

import java.util.EventObject;

public class WebDAVServerAfterCreateCalendarEvent extends EventObject {

  public long connectionID;
  public String path;
  public int operationStatus;

  public WebDAVServerAfterCreateCalendarEvent(Object source) {
    super(source);
      connectionID = 0;
    	path = null;
    	operationStatus = 0;

  }

}

/*
 * Holds the connection, request method and path of a custom request, plus an operation status that
 * starts at zero.
 */
package obnorix;

import java.util.EventObject;

public class WebDAVServerCustomRequestEvent extends EventObject {

  public long connectionID;
  public String requestMethod;
  public String path;
  public int operationStatus;

  public WebDAVServerCustomRequestEvent(Object source) {
    super(source);
      connectionID = 0;
    	requestMethod = null;
    	path = null;
    	operationStatus = 0;

  }

}

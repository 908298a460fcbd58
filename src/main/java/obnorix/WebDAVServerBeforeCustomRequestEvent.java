/*
 * Describes a pending custom request by connection, request method and path, plus an action code
 * initialised to zero.
 */
package obnorix;

import java.util.EventObject;

public class WebDAVServerBeforeCustomRequestEvent extends EventObject {

  public long connectionID;
  public String requestMethod;
  public String path;
  public int action;

  public WebDAVServerBeforeCustomRequestEvent(Object source) {
    super(source);
      connectionID = 0;
    	requestMethod = null;
    	path = null;
    	action = 0;

  }

}

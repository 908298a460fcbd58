/*
 * Holds the connection ID, path and operation status for a finished browse, all starting null or
 * zero.
 */
package obnorix;

import java.util.EventObject;

public class WebDAVServerAfterBrowseEvent extends EventObject {

  public long connectionID;
  public String path;
  public int operationStatus;

  public WebDAVServerAfterBrowseEvent(Object source) {
    super(source);
      connectionID = 0;
    	path = null;
    	operationStatus = 0;

  }

}

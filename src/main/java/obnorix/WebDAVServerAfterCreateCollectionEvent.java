/*
 * Passes the connection ID, collection path and a status code once collection creation ends; the
 * fields start empty.
 */
package obnorix;

import java.util.EventObject;

public class WebDAVServerAfterCreateCollectionEvent extends EventObject {

  public long connectionID;
  public String path;
  public int operationStatus;

  public WebDAVServerAfterCreateCollectionEvent(Object source) {
    super(source);
      connectionID = 0;
    	path = null;
    	operationStatus = 0;

  }

}

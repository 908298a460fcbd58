/*
 * Holds the connection ID and target path of a pending upload, with an action code defaulting to
 * zero.
 */
package obnorix;

import java.util.EventObject;

public class WebDAVServerBeforeUploadObjectEvent extends EventObject {

  public long connectionID;
  public String path;
  public int action;

  public WebDAVServerBeforeUploadObjectEvent(Object source) {
    super(source);
      connectionID = 0;
    	path = null;
    	action = 0;

  }

}

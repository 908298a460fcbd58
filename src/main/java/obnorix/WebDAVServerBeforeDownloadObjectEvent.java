/*
 * Carries the connection and path of a pending download, with a public action value that starts at
 * zero.
 */
package obnorix;

import java.util.EventObject;

public class WebDAVServerBeforeDownloadObjectEvent extends EventObject {

  public long connectionID;
  public String path;
  public int action;

  public WebDAVServerBeforeDownloadObjectEvent(Object source) {
    super(source);
      connectionID = 0;
    	path = null;
    	action = 0;

  }

}

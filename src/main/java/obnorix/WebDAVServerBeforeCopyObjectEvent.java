/*
 * Gives listeners the connection and the source and destination paths before a copy, with a
 * mutable action code defaulting to zero.
 */
package obnorix;

import java.util.EventObject;

public class WebDAVServerBeforeCopyObjectEvent extends EventObject {

  public long connectionID;
  public String oldPath;
  public String newPath;
  public int action;

  public WebDAVServerBeforeCopyObjectEvent(Object source) {
    super(source);
      connectionID = 0;
    	oldPath = null;
    	newPath = null;
    	action = 0;

  }

}

/*
 * Describes a copy by connection, old and new paths, an overwrite flag, a depth and an operation
 * status; overwrite starts false and the numbers start at zero.
 */
package obnorix;

import java.util.EventObject;

public class WebDAVServerCopyObjectEvent extends EventObject {

  public long connectionID;
  public String oldPath;
  public String newPath;
  public boolean overwrite;
  public int depth;
  public int operationStatus;

  public WebDAVServerCopyObjectEvent(Object source) {
    super(source);
      connectionID = 0;
    	oldPath = null;
    	newPath = null;
    	overwrite = false;
    	depth = 0;
    	operationStatus = 0;

  }

}

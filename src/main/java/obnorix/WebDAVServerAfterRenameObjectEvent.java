/*
 * Reports a rename on one connection by old path, new path and operation status, each null or zero
 * until set.
 */
package obnorix;

import java.util.EventObject;

public class WebDAVServerAfterRenameObjectEvent extends EventObject {

  public long connectionID;
  public String oldPath;
  public String newPath;
  public int operationStatus;

  public WebDAVServerAfterRenameObjectEvent(Object source) {
    super(source);
      connectionID = 0;
    	oldPath = null;
    	newPath = null;
    	operationStatus = 0;

  }

}

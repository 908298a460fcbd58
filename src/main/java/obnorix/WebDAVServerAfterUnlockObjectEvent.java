/*
 * Bundles the connection, unlocked path and operation status after an unlock; the constructor
 * fills zero and null defaults.
 */
package obnorix;

import java.util.EventObject;

public class WebDAVServerAfterUnlockObjectEvent extends EventObject {

  public long connectionID;
  public String path;
  public int operationStatus;

  public WebDAVServerAfterUnlockObjectEvent(Object source) {
    super(source);
      connectionID = 0;
    	path = null;
    	operationStatus = 0;

  }

}

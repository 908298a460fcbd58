/*
 * Describes a download by connection and path, with a restartAt value and an operation status that
 * both begin at zero.
 */
package obnorix;

import java.util.EventObject;

public class WebDAVServerDownloadObjectEvent extends EventObject {

  public long connectionID;
  public String path;
  public long restartAt;
  public int operationStatus;

  public WebDAVServerDownloadObjectEvent(Object source) {
    super(source);
      connectionID = 0;
    	path = null;
    	restartAt = 0;
    	operationStatus = 0;

  }

}

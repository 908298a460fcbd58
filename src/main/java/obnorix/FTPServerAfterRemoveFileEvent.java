/*
 * Reports a file path removed on a connectionID, with operationStatus defaulting to zero.
 */
package obnorix;

import java.util.EventObject;

public class FTPServerAfterRemoveFileEvent extends EventObject {

  public FTPServerAfterRemoveFileEvent(Object source) {
    super(source);
  }

  public long connectionID = 0;

  public String path = null;

  public int operationStatus = 0;

}

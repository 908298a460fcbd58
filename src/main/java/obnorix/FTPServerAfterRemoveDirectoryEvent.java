/*
 * Reports a directory removed on a connectionID with its integer operationStatus, which defaults
 * to zero.
 */
package obnorix;

import java.util.EventObject;

public class FTPServerAfterRemoveDirectoryEvent extends EventObject {

  public FTPServerAfterRemoveDirectoryEvent(Object source) {
    super(source);
  }

  public long connectionID = 0;

  public String directory = null;

  public int operationStatus = 0;

}

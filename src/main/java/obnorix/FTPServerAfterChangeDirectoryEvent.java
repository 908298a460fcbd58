/*
 * Reports a connection's changed directory and its integer operationStatus, which defaults to
 * zero.
 */
package obnorix;

import java.util.EventObject;

public class FTPServerAfterChangeDirectoryEvent extends EventObject {

  public FTPServerAfterChangeDirectoryEvent(Object source) {
    super(source);
  }

  public long connectionID = 0;

  public String directory = null;

  public int operationStatus = 0;

}

/*
 * Reports a directory created on a connectionID with its integer operationStatus, which defaults
 * to zero.
 */
package obnorix;

import java.util.EventObject;

public class FTPServerAfterCreateDirectoryEvent extends EventObject {

  public FTPServerAfterCreateDirectoryEvent(Object source) {
    super(source);
  }

  public long connectionID = 0;

  public String directory = null;

  public int operationStatus = 0;

}

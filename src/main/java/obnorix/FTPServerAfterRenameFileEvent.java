/*
 * Reports oldPath and newPath of a rename on a connectionID, with operationStatus defaulting to
 * zero.
 */
package obnorix;

import java.util.EventObject;

public class FTPServerAfterRenameFileEvent extends EventObject {

  public FTPServerAfterRenameFileEvent(Object source) {
    super(source);
  }

  public long connectionID = 0;

  public String oldPath = null;

  public String newPath = null;

  public int operationStatus = 0;

}

package obnorix;

import java.util.EventObject;

/**
 * oldPath and newPath are independent fields; nothing here checks that they differ or are
 * non-null.
 */
public class SFTPServerRenameFileEvent extends EventObject {


  /**
   * Connection identifier.
   */
  public long connectionID = 0;


  /**
   * The full pathname of the file.
   */
  public String oldPath = null;


  /**
   * The new full pathname of the file.
   */
  public String newPath = null;


  /**
   * The operation status to report.
   */
  public int operationStatus = 0;


  public SFTPServerRenameFileEvent(Object source) {
    super(source);
  }

}

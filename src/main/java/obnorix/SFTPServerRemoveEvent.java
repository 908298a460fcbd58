package obnorix;

import java.util.EventObject;

/**
 * operationStatus starts at 0; the handler overwrites it to report a result.
 */
public class SFTPServerRemoveEvent extends EventObject {


  /**
   * Connection identifier.
   */
  public long connectionID = 0;


  /**
   * The path to remove.
   */
  public String path = null;


  /**
   * The operation status to report.
   */
  public int operationStatus = 0;


  public SFTPServerRemoveEvent(Object source) {
    super(source);
  }

}

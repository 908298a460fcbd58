package obnorix;

import java.util.EventObject;

/**
 * Carries both path and handle; nothing here requires either to be set, so either may be null.
 */
public class SFTPServerRequestAttributesEvent extends EventObject {


  /**
   * Connection identifier.
   */
  public long connectionID = 0;


  /**
   * The path of the accessed object.
   */
  public String path = null;


  /**
   * The handle of the accessed object.
   */
  public String handle = null;


  /**
   * The operation status to report.
   */
  public int operationStatus = 0;


  public SFTPServerRequestAttributesEvent(Object source) {
    super(source);
  }

}

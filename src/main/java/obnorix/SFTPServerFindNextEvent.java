package obnorix;

import java.util.EventObject;

/**
 * Fields are public and mutable; operationStatus stays 0 unless the handler assigns it.
 */
public class SFTPServerFindNextEvent extends EventObject {


  /**
   * Connection identifier.
   */
  public long connectionID = 0;


  /**
   * This is the handle to the enumerator.
   */
  public String handle = null;


  /**
   * Use this parameter to pass the operation status to the SBB library.
   */
  public int operationStatus = 0;


  public SFTPServerFindNextEvent(Object source) {
    super(source);
  }

}

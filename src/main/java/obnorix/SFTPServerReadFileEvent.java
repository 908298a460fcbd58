package obnorix;

import java.util.EventObject;

/**
 * offset is a long and can exceed 2^31 - 1, but size is an int, capping one request at
 * 2,147,483,647 bytes.
 */
public class SFTPServerReadFileEvent extends EventObject {


  /**
   * Connection identifier.
   */
  public long connectionID = 0;


  /**
   * This parameter gets the handle to the file.
   */
  public String handle = null;


  /**
   * This parameter specifies file reading offset, in bytes.
   */
  public long offset = 0;


  /**
   * This parameter specifies the number of bytes to read from file.
   */
  public int size = 0;


  /**
   * Use this parameter to pass the operation status to the SBB library.
   */
  public int operationStatus = 0;


  public SFTPServerReadFileEvent(Object source) {
    super(source);
  }

}

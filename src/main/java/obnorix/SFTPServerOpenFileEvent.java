package obnorix;

import java.util.EventObject;

/**
 * Two-way event: path, modes and access are inputs, while handle and operationStatus are set by
 * the handler, starting as null and 0.
 */
public class SFTPServerOpenFileEvent extends EventObject {


  /**
   * Connection identifier.
   */
  public long connectionID = 0;


  /**
   * This parameter gets the requested file&#39;s path.
   */
  public String path = null;


  /**
   * Contains open modes for the target file.
   */
  public int modes = 0;


  /**
   * This parameter specifies the access mode of the opened file.
   */
  public int access = 0;


  /**
   * Contains operation status code. The default value is set to 0.
   */
  public int operationStatus = 0;


  /**
   * Use this parameter to pass the handle to the file.
   */
  public String handle = null;


  public SFTPServerOpenFileEvent(Object source) {
    super(source);
  }

}

package obnorix;

import java.util.EventObject;

/**
 * There is no data or size field here; only handle, offset and the status to write back.
 */
public class SFTPServerWriteFileEvent extends EventObject {


  /**
   * Connection identifier.
   */
  public long connectionID = 0;


  /**
   * This is the handle of the file previously opened with an &lt;b&gt;OpenFile&lt;/b&gt; request.
   */
  public String handle = null;


  /**
   * This parameter gives the offset at which the data to be written must be placed within the file.
   */
  public long offset = 0;


  /**
   * Use this parameter to pass the operation status to the SBB library.
   */
  public int operationStatus = 0;


  public SFTPServerWriteFileEvent(Object source) {
    super(source);
  }

}

package obnorix;

import java.util.EventObject;

/**
 * Same field set as the request-attributes event; the attribute values themselves are not carried
 * here.
 */
public class SFTPServerSetAttributesEvent extends EventObject {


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


  public SFTPServerSetAttributesEvent(Object source) {
    super(source);
  }

}

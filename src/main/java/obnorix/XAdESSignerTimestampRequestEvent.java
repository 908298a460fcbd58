package obnorix;

import java.util.EventObject;

/**
 * With suppressDefault left false, the built-in request still completes. Set it when the handler
 * fills timestampResponse itself.
 */
public class XAdESSignerTimestampRequestEvent extends EventObject {
  public XAdESSignerTimestampRequestEvent(Object source) {
    super(source);
  }
  /**
   * The Time Stamp Authority server address.
   */
  public String TSA = null;
  /**
   * The timestamp request.
   */
  public String timestampRequest = null;
  /**
   * The timestamp response.
   */
  public String timestampResponse = null;
  /**
   * Set to True to prevent built-in timestamp request mechanism from completing the request.
   */
  public boolean suppressDefault = false;
}

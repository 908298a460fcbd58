package obnorix;

import java.util.EventObject;

/*
 * JAdESSignerTimestampRequestEvent record.
 *
 * Fired when an outgoing timestamp request is captured by the component.
 */
public class JAdESSignerTimestampRequestEvent extends java.util.EventObject {

  /**
   * 
   * The URL of the trusted timestamping authority used for generating the timestamp.
   */
  public String TSA = null;
  /**
   * 
   * The contents of the timestamp request.
   */
  public String timestampRequest = null;
  /**
   * 
   * The contents of the timestamp response.
   */
  public String timestampResponse = null;
  /**
   * 
   * Set this parameter to True to suppress default outgoing timestamp request handling functionality.
   */
  public boolean suppressDefault = false;

  /**
   * TSA and both request and response strings start null, and suppressDefault starts false, until
   * assigned. A null source makes EventObject throw IllegalArgumentException.
   */
  public JAdESSignerTimestampRequestEvent(Object source) {
    super(source);
  }
}

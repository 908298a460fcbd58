package obnorix;

import java.util.EventObject;

/*
 * JAdESVerifierErrorEvent record.
 *
 * Information about errors during signature validation is reported with this event.
 */
public class JAdESVerifierErrorEvent extends java.util.EventObject {

  /**
   * 
   * Error code.
   */
  public int errorCode = 0;
  /**
   * 
   * Error description.
   */
  public String description = null;

  /**
   * errorCode starts at 0 and description null until assigned. The source must not be null.
   */
  public JAdESVerifierErrorEvent(Object source) {
    super(source);
  }
}

package obnorix;

import java.util.EventObject;

/*
 * JAdESVerifierHTTPHeaderFieldNeededEvent record.
 *
 * An event fired whenever the component is about to send an HTTP request to an
 * external entity.
 * You can use this event to set custom HTTP header for outgoing requests.
 * Each custom HTTP header needs to be added separately in the event handler.
 */
public class JAdESVerifierHTTPHeaderFieldNeededEvent extends java.util.EventObject {

  /**
   * 
   * The name of the HTTP header field which is to be sent to the remote host.
   */
  public String fieldName = null;
  /**
   * 
   * The value of the HTTP header field.
   */
  public String fieldValues = null;

  /**
   * fieldName and fieldValues start null until assigned. A null source makes EventObject throw
   * IllegalArgumentException.
   */
  public JAdESVerifierHTTPHeaderFieldNeededEvent(Object source) {
    super(source);
  }
}

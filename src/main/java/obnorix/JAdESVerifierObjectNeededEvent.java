package obnorix;

import java.util.EventObject;

/*
 * JAdESVerifierObjectNeededEvent record.
 *
 * An event fired when a detached object is needed to validate a corresponding detached
 * signature.
 */
public class JAdESVerifierObjectNeededEvent extends java.util.EventObject {

  /**
   * 
   * The URI of the resource to locate the object.
   */
  public String URI = null;
  /**
   * 
   * The content type of the object to locate.
   */
  public String contentType = null;
  /**
   * 
   * Indicates whether the URI specified in the URI parameter denotes an object encoded as a Base-64 data string.
   */
  public boolean base64 = false;

  /**
   * URI and contentType start null and base64 false until assigned. A null source makes
   * EventObject throw IllegalArgumentException.
   */
  public JAdESVerifierObjectNeededEvent(Object source) {
    super(source);
  }
}

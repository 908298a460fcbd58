package obnorix;

import java.util.EventObject;

/*
 * JAdESVerifierObjectValidateEvent record.
 *
 * Allows control over detached object validation.
 *
 * Use this event to control procedure of the detached object validation.
 */
public class JAdESVerifierObjectValidateEvent extends java.util.EventObject {

  /**
   * 
   * The location of the resource to validate the object against.
   */
  public String URI = null;
  /**
   * 
   * The content type of the object to validate.
   *
   * If the content type is unknown it is left empty.
   */
  public String contentType = null;
  /**
   * 
   * The hash algorithm of the object to validate.
   *
   * If the hash algorithm is unknown it is left empty.
   */
  public String hashAlgorithm = null;
  /**
   * 
   * The hash to validate.
   */
  public byte[] hash = null;
  /**
   * 
   * Indicates whether the URI specified in the URI parameter denotes an object encoded as a Base-64 data string.
   */
  public boolean base64 = false;
  /**
   * 
   * Specify the result of external validation if any
   *
   * Set this parameter to True in this event handler if you validated the object by performing other actions in the event handler's code.
   */
  public boolean valid = false;

  /**
   * String and hash fields start null, and base64 and valid start false. valid stays false unless
   * a handler sets it. A null source makes EventObject throw IllegalArgumentException.
   */
  public JAdESVerifierObjectValidateEvent(Object source) {
    super(source);
  }
}

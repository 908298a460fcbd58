package obnorix;

import java.util.EventObject;

/**
 * Carries an error code and text to the listener's error method.
 */
public class PGPKeyManagerErrorEvent extends EventObject {

  /**
   * The error code sent by the component.
   */
  public int errorCode = 0;

  /**
   * Textual description of the error.
   */
  public String description = null;

  public PGPKeyManagerErrorEvent(Object source) {
    super(source);
  }

}

package obnorix;

import java.util.EventObject;

/**
 * Carries an error code and its description to the client's error handler.
 */
public class OTPClientErrorEvent extends EventObject 
{

  /**
   * The error code.
   */
  public int errorCode = 0;
  /**
   * A description of the error.
   */
  public String description = null;

  public OTPClientErrorEvent(Object source) {
    super(source);
  }

}

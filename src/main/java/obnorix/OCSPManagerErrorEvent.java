package obnorix;

import java.util.EventObject;

/**
 * Carries an error code and its description to the manager's error handler.
 */
public class OCSPManagerErrorEvent extends EventObject 
{

  /**
   * The error code.
   */
  public int errorCode = 0;
  /**
   * A description of the error.
   */
  public String description = null;

  public OCSPManagerErrorEvent(Object source) {
    super(source);
  }

}

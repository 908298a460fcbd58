package obnorix;

import java.util.EventObject;

/**
 * Carries an error code and description to the listener's error handler.
 */
public class MessageSignerErrorEvent extends EventObject{

  /**
   * Error code.
   */
  public int errorCode = 0;
  /**
   * Text description of the error condition.
   */
  public String description = null;

  public MessageSignerErrorEvent(Object component) {
    super(component);
  }
}

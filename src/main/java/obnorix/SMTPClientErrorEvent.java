package obnorix;

import java.util.EventObject;

/**
 * errorCode defaults to zero and description to null until the sender sets them.
 */
public class SMTPClientErrorEvent extends EventObject {
  /**
   * Error code.
   */
  public int errorCode = 0;

  /**
   * Error message.
   */
  public String description = null;

  /**
   * Creates an event for the given sender.
   *
   * @param source the sender
   */
  public SMTPClientErrorEvent(Object source) {
    super(source);
  }
}

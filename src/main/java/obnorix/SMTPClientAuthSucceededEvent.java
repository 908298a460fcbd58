package obnorix;

import java.util.EventObject;

/**
 * Names the method that succeeded. auth is null until the sender sets it.
 */
public class SMTPClientAuthSucceededEvent extends EventObject {
  /**
   * Authentication method used.
   */
  public String auth = null;

  /**
   * Creates an event for the given sender.
   *
   * @param source the sender
   */
  public SMTPClientAuthSucceededEvent(Object source) {
    super(source);
  }
}

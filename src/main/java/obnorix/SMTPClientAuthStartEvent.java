package obnorix;

import java.util.EventObject;

/**
 * usableAuths holds one comma-separated string, not a list, and stays null until the sender
 * assigns it.
 */
public class SMTPClientAuthStartEvent extends EventObject {
  /**
   * Comma-separated list of supported authentication types.
   */
  public String usableAuths = null;

  /**
   * Creates an event for the given sender.
   *
   * @param source the sender
   */
  public SMTPClientAuthStartEvent(Object source) {
    super(source);
  }
}

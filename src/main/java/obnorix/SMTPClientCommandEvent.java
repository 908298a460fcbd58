package obnorix;

import java.util.EventObject;

/**
 * Carries one sent command. cmd starts null until the sender sets it.
 */
public class SMTPClientCommandEvent extends EventObject {
  /**
   * SMTP command sent (and appended with its parameters, if any).
   */
  public String cmd = null;

  /**
   * Creates an event for the given sender.
   *
   * @param source the sender
   */
  public SMTPClientCommandEvent(Object source) {
    super(source);
  }
}

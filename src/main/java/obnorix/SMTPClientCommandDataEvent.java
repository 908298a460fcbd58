package obnorix;

import java.util.EventObject;

/**
 * Pairs a sent command with its data. Both fields start null until the sender fills them.
 */
public class SMTPClientCommandDataEvent extends EventObject {
  /**
   * SMTP command sent (and appended with its parameters, if any).
   */
  public String cmd = null;

  /**
   * Data sent along with the command.
   */
  public String data = null;

  /**
   * Creates an event for the given sender.
   *
   * @param source the sender
   */
  public SMTPClientCommandDataEvent(Object source) {
    super(source);
  }
}

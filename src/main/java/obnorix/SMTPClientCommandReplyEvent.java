package obnorix;

import java.util.EventObject;

/**
 * Pairs a reply with the command it answers. Both fields start null.
 */
public class SMTPClientCommandReplyEvent extends EventObject {
  /**
   * SMTP command the reply belongs to.
   */
  public String cmd = null;

  /**
   * Full SMTP reply received.
   */
  public String reply = null;

  /**
   * Creates an event for the given sender.
   *
   * @param source the sender
   */
  public SMTPClientCommandReplyEvent(Object source) {
    super(source);
  }
}

package obnorix;

import java.util.EventObject;

/**
 * Names the host issuing the shutdown alert. host starts null.
 */
public class SMTPClientTLSShutdownEvent extends EventObject {
  /**
   * The name of the host issuing the shutdown alert.
   */
  public String host = null;

  /**
   * Creates an event for the given sender.
   *
   * @param source the sender
   */
  public SMTPClientTLSShutdownEvent(Object source) {
    super(source);
  }
}

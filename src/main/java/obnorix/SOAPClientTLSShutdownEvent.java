package obnorix;

import java.util.EventObject;

/**
 * Names the host issuing the shutdown alert. host starts null.
 */
public class SOAPClientTLSShutdownEvent extends EventObject {
  /**
   * The name of the host issuing the shutdown alert.
   */
  public String host = null;

  /**
   * Creates an event for the given sender.
   *
   * @param source the sender
   */
  public SOAPClientTLSShutdownEvent(Object source) {
    super(source);
  }
}

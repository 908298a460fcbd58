package obnorix;

import java.util.EventObject;

/**
 * Carries the server's PSK hint and its host. Both stay null until set.
 */
public class SMTPClientTLSPSKEvent extends EventObject {
  /**
   * The name of the host supplying the PSK hint.
   */
  public String host = null;

  /**
   * The PSK hint as supplied by the server.
   */
  public String hint = null;

  /**
   * Creates an event for the given sender.
   *
   * @param source the sender
   */
  public SMTPClientTLSPSKEvent(Object source) {
    super(source);
  }
}

package obnorix;

import java.util.EventObject;

/**
 * abort starts false, and a listener sets it to cancel the handshake.
 */
public class SMTPClientTLSHandshakeEvent extends EventObject {
  /**
   * Fully qualified name of the remote host.
   */
  public String host = null;

  /**
   * Set to True to cancel the handshake.
   */
  public boolean abort = false;

  /**
   * Creates an event for the given sender.
   *
   * @param source the sender
   */
  public SMTPClientTLSHandshakeEvent(Object source) {
    super(source);
  }
}

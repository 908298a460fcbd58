package obnorix;

import java.util.EventObject;

/**
 * Fires when a TLS handshake with the host is being performed.
 */

public class ASiCVerifierTLSHandshakeEvent extends EventObject {

  /**
   * The host name of the server.
   */

  public String host = null;

  /**
   * Set to True to abort the handshake.
   */

  public boolean abort = false;

  /**
   * abort starts false, so the handshake continues by default. A null source throws.
   */
  public ASiCVerifierTLSHandshakeEvent(Object source) {
    super(source);
  }
}

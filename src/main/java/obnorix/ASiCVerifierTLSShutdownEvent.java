package obnorix;

import java.util.EventObject;

/**
 * Fires when TLS connection shuts down.
 */

public class ASiCVerifierTLSShutdownEvent extends EventObject {

  /**
   * The host name of the server.
   */

  public String host = null;

  /**
   * EventObject throws IllegalArgumentException when source is null.
   */
  public ASiCVerifierTLSShutdownEvent(Object source) {
    super(source);
  }
}

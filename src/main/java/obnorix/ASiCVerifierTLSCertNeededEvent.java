package obnorix;

import java.util.EventObject;

/**
 * Tells the application that a server needs a client-side certificate for TLS client authentication.
 */

public class ASiCVerifierTLSCertNeededEvent extends EventObject {

  /**
   * The host name of the server.
   */

  public String host = null;

  /**
   * Contains a semicolon-separated list of trusted certificate issuer names received from the server.
   */

  public String CANames = null;

  /**
   * EventObject rejects a null source. CANames stays null until it is assigned, so check it before
   * splitting on semicolons.
   */
  public ASiCVerifierTLSCertNeededEvent(Object source) {
    super(source);
  }
}

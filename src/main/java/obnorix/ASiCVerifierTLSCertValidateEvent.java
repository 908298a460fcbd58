package obnorix;

import java.util.EventObject;

/**
 * Fires when the server requests the client to validate TLS server certificate.
 */

public class ASiCVerifierTLSCertValidateEvent extends EventObject {

  /**
   * The TLS server host name.
   */

  public String serverHost = null;

  /**
   * TLS Server IP address.
   */

  public String serverIP = null;

  /**
   * If set to True, the certificate is accepted, and the connection is established. If set to False, the certificate is rejected, and the connection is terminated.
   */

  public boolean accept = false;

  /**
   * accept starts false. By the field's contract, the certificate is refused unless a handler sets
   * accept to true. A null source throws IllegalArgumentException.
   */
  public ASiCVerifierTLSCertValidateEvent(Object source) {
    super(source);
  }
}

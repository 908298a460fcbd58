package obnorix;

import java.util.EventObject;

/**
 * accept starts false, so the certificate stays unaccepted unless a handler sets it.
 */
public class XAdESVerifierTLSCertValidateEvent extends EventObject {
  public XAdESVerifierTLSCertValidateEvent(Object source) {
    super(source);
  }
  /**
   * The accepted server host name.
   */
  public String serverHost = null;
  /**
   * The IP address of the server.
   */
  public String serverIP = null;
  /**
   * Set this parameter to True to accept certificate for the session.
   */
  public boolean accept = false;
}

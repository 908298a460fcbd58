package obnorix;

import java.util.EventObject;

/**
 * Carries server host and IP for certificate validation.
 */
public class CRLManagerTLSCertValidateEvent extends EventObject {

  public String serverHost = null;
  public String serverIP = null;
  /**
   * Starts false. A handler may set it.
   */
  public boolean accept = false;

  public CRLManagerTLSCertValidateEvent(Object source) {
    super(source);
  }
}

package obnorix;

import java.util.EventObject;

/**
 * Carries a host and CA names for a client certificate request.
 */
public class CRLManagerTLSCertNeededEvent extends EventObject {

  public String host = null;
  public String CANames = null;

  public CRLManagerTLSCertNeededEvent(Object source) {
    super(source);
  }
}

package obnorix;

import java.util.EventObject;

/**
 * Raised when the peer asks for a certificate. CANames may hold several comma-separated names.
 */
public class OCSPManagerTLSCertNeededEvent extends EventObject 
{

  /**
   * The IP address of the peer for which a certificate is needed.
   */
  public String host = null;
  /**
   * A list of CA distinguished names (comma-separated),  as provided by the remote party.
   */
  public String CANames = null;

  public OCSPManagerTLSCertNeededEvent(Object source) {
    super(source);
  }

}

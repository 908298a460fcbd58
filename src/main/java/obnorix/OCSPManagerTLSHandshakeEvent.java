package obnorix;

import java.util.EventObject;

/**
 * Raised during the TLS handshake with host. Setting abort to true interrupts the handshake.
 */
public class OCSPManagerTLSHandshakeEvent extends EventObject 
{

  /**
   * A host name of a party to communicate with.
   */
  public String host = null;
  /**
   * Set this parameter to True to interrupt the TLS handshake and throw an error.
   */
  public boolean abort = false;

  public OCSPManagerTLSHandshakeEvent(Object source) {
    super(source);
  }

}

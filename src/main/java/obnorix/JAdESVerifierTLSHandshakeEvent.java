package obnorix;

import java.util.EventObject;

/*
 * JAdESVerifierTLSHandshakeEvent record.
 *
 * The event is fired when performing a handshake with the server.
 */
public class JAdESVerifierTLSHandshakeEvent extends java.util.EventObject {

  /**
   * 
   * The host that is currently TLS handshaked.
   */
  public String host = null;
  /**
   * 
   * Set to TRUE to terminate connection.
   */
  public boolean abort = false;

  /**
   * host starts null and abort false until assigned. The source must not be null.
   */
  public JAdESVerifierTLSHandshakeEvent(Object source) {
    super(source);
  }
}

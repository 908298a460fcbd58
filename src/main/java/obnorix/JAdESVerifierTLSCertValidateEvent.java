package obnorix;

import java.util.EventObject;

/*
 * JAdESVerifierTLSCertValidateEvent record.
 *
 * The event is fired whenever a server certificate requires validation.
 */
public class JAdESVerifierTLSCertValidateEvent extends java.util.EventObject {

  /**
   * 
   * The host name of the server certificate must be authenticated for.
   */
  public String serverHost = null;
  /**
   * 
   * The IP address, in a string form, of the server certificate must be authenticated for.
   */
  public String serverIP = null;
  /**
   * 
   * Accept the certificate to proceed with the TLS connection.
   */
  public boolean accept = false;

  /**
   * accept starts false and this constructor never changes it. A null source makes EventObject
   * throw IllegalArgumentException.
   */
  public JAdESVerifierTLSCertValidateEvent(Object source) {
    super(source);
  }
}

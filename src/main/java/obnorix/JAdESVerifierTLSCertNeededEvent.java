package obnorix;

import java.util.EventObject;

/*
 * JAdESVerifierTLSCertNeededEvent record.
 *
 * The event is fired during handshake, whenever a certificate is needed for the client to
 * correctly authenticate it to the server.
 * Please provide the certificate by setting the Certificate property of the calling component.
 */
public class JAdESVerifierTLSCertNeededEvent extends java.util.EventObject {

  /**
   * 
   * The server this component is connecting to.
   */
  public String host = null;
  /**
   * 
   * The list of CA RDNs as specified in the server request.
   *
   * Only the client certificates issued by the specified CAs are allowed.
   */
  public String CANames = null;

  /**
   * host and CANames start null and are only set by assignment after construction. A null source
   * makes EventObject throw IllegalArgumentException.
   */
  public JAdESVerifierTLSCertNeededEvent(Object source) {
    super(source);
  }
}

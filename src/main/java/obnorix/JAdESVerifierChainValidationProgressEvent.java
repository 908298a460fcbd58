package obnorix;

import java.util.EventObject;

/*
 * JAdESVerifierChainValidationProgressEvent record.
 *
 * An event fired periodically while the component is processing incoming validation
 * data.
 */
public class JAdESVerifierChainValidationProgressEvent extends java.util.EventObject {

  /**
   * This parameter contains the logical name of the event that is being fired.
   */
  public String eventKind = null;
  /**
   * Contains the subject's Relative Distinguished Name (RDN) of the certificate
   that is being validated. When the chain element being requested is a certificate,
   the certificate's subject RDN is provided in this parameter.
   When the chain element being requested is a CRL or an OCSP response, this parameter
   contains the Relative Distinguished Name (RDN) of the certificate to verify
   revocation status for.
   */
  public String certRDN = null;
  /**
   * When the chain element being requested is a certificate, this parameter contains
   the subject's RDN of the certificate's issuing CA. When the chain element being
   requested is a CRL or an OCSP response, this parameter contains the RDN of the CA
   which issued the CRL or the issuing CA of the certificate revocation
   status for which is being verified.
   */
  public String CACertRDN = null;
  /**
   * The action to take.
   */
  public int action = 0;

  /**
   * eventKind and both RDNs start null and action starts at 0 until assigned. A null source makes
   * EventObject throw IllegalArgumentException.
   */
  public JAdESVerifierChainValidationProgressEvent(Object source) {
    super(source);
  }
}

package obnorix;

import java.util.EventObject;

/*
 * JAdESVerifierChainElementNeededEvent record.
 *
 * An event fired whenever a chain element — certificate or CRL —
 * is needed to perform signature validation.
 */
public class JAdESVerifierChainElementNeededEvent extends java.util.EventObject {

  /**
   * This parameter indicates if the chain element is a certificate, a CRL,
   or an OCSP response, and defines the nature of the parameters to follow.
   */
  public int kind = 0;
  /**
   * Contains the subject's Relative Distinguished Name (RDN) of the certificate
   that is being validated. When the chain element being requested is a certificate,
   the certificate's subject Relative Distinguished Name (RDN) is provided in
   this parameter. When the chain element being requested is a CRL or an
   OCSP response, this parameter contains the Relative Distinguished Name (RDN)
   of the certificate to verify revocation status for. The calling party needs to
   pass the requested entity to the component using the proper property.
   */
  public String certRDN = null;
  /**
   * When the chain element being requested is a certificate, this parameter
   contains the subject's RDN of the certificate's issuing CA. When the chain
   element being requested is a CRL or an OCSP response, this parameter
   contains the RDN of the CA which issued the CRL or the issuing CA
   of the certificate revocation status for which is being verified.
   In this case too, the calling party needs to pass the requested entity
   to the component using the proper property.
   */
  public String CACertRDN = null;

  /**
   * kind starts at 0 and both RDNs start null until assigned. The requested element goes back
   * through a property of the component, not through this object, so nothing here holds the
   * answer. A null source makes EventObject throw IllegalArgumentException.
   */
  public JAdESVerifierChainElementNeededEvent(Object source) {
    super(source);
  }
}

package obnorix;

import java.util.EventObject;

/**
 * certFound, validateSignature and validateChain all start false, although their notes speak of
 * setting False to skip work. So what a handler reads depends on what is assigned before the event
 * fires.
 */
public class XAdESVerifierSignatureFoundEvent extends EventObject {
  public XAdESVerifierSignatureFoundEvent(Object source) {
    super(source);
  }
  /**
   * Index of the certificate in the signature certificate collection.
   */
  public int index = 0;
  /**
   * Short identifier of the signature.
   */
  public String entityLabel = null;
  /**
   * Issuer&apos;s RDN.
   */
  public String issuerRDN = null;
  /**
   * Serial number of the signature&apos;s signer certificate.
   */
  public byte[] serialNumber = null;
  /**
   * Subject Key ID of the signature&apos;s signer certificate.
   */
  public byte[] subjectKeyID = null;
  /**
   * Set this parameter to True if the signer certificate found and assigned.
   */
  public boolean certFound = false;
  /**
   * Set this parameter to False to prevent signature from validation.
   */
  public boolean validateSignature = false;
  /**
   * Set this parameter to False to prevent certificate chain validation.
   */
  public boolean validateChain = false;
}

package obnorix;

import java.util.EventObject;

/**
 * Reports one signature's outcome. cancel is the only field meant for the handler, and since it
 * starts false, validation continues unless it is set.
 */
public class XAdESVerifierSignatureValidatedEvent extends EventObject {
  public XAdESVerifierSignatureValidatedEvent(Object source) {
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
   * Validation result.
   */
  public int validationResult = 0;
  /**
   * Set to True to interrupt signature validation.
   */
  public boolean cancel = false;
}

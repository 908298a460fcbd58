package obnorix;

import java.util.EventObject;

/*
 * JAdESVerifierChainValidatedEvent record.
 *
 * An event fired after receiving results of chain validation. This event can be
 * used for ignoring some validation inaccuracies or warnings, altering
 * the validation chain state, or for further actions,
 * depending on the chain validation results.
 */
public class JAdESVerifierChainValidatedEvent extends java.util.EventObject {

  /**
   * This defines the ordinal number of the validation chain for which
   the results are being reported.
   */
  public int index = 0;
  /**
   * This is the RDN of the certificate or CRL being validated.
   */
  public String entityLabel = null;
  /**
   * This is the RDN of the certificate whose signature is being validated,
   or the target certificate of the OCSP response.
   */
  public String subjectRDN = null;
  /**
   * Contains the result code of signature verification or signature validation
   operation, or the result of validation of an external entity such as
   a certificate or CRL.
   */
  public int validationResult = 0;
  /**
   * Contains the details of signature verification or signature
   validation operation.
   */
  public int validationDetails = 0;
  /**
   * Set to TRUE to discard the validation chain.
   */
  public boolean cancel = false;

  /**
   * index, result and details codes start at 0, labels null and cancel false. A zero code only
   * means it was never assigned. The source must not be null.
   */
  public JAdESVerifierChainValidatedEvent(Object source) {
    super(source);
  }
}

package obnorix;

import java.util.EventObject;

/*
 * JAdESVerifierSignatureValidatedEvent record.
 *
 * This event is fired upon validating every signature in the incoming document.
 * As much information on the signature is gathered as possible (including validation chain details),
 * allowing for precise signature validation.
 */
public class JAdESVerifierSignatureValidatedEvent extends java.util.EventObject {

  /**
   * 
   * The ordinal number of the signature in the incoming document.
   */
  public int index = 0;
  /**
   * 
   * The distinguished name of the entity that has generated the signature.
   */
  public String entityLabel = null;
  /**
   * 
   * The higher-order CA that has issued the signing certificate.
   */
  public String issuerRDN = null;
  /**
   * 
   * The serial number of the signing certificate.
   */
  public byte[] serialNumber = null;
  /**
   * 
   * The ID of the key that has been used in the signing operation.
   */
  public byte[] subjectKeyID = null;
  /**
   * 
   * Signature validation result.
   */
  public int validationResult = 0;
  /**
   * 
   * Set this parameter to cancel the validation process.
   */
  public boolean cancel = false;

  /**
   * Fields start at zero, null or false; nothing here assigns them. cancel reads false until a
   * handler sets it. The source must not be null, or EventObject throws IllegalArgumentException.
   */
  public JAdESVerifierSignatureValidatedEvent(Object source) {
    super(source);
  }
}

package obnorix;

import java.util.EventObject;

/**
 * information on a particular signature validation process has been completed.
 * Used to inform the application on the result of a signature validation.
 */

public class ASiCVerifierSignatureValidatedEvent extends EventObject {

  /**
   * The sequence number of the signature.
   */

  public int index = 0;

  /**
   * The entity label for cert public key.
   */

  public String entityLabel = null;

  /**
   * The Issuer Fields of the encapsulated certificate.
   */

  public String issuerRDN = null;

  /**
   * The Serial Number of the encapsulated certificate.
   */

  public byte[] serialNumber = null;

  /**
   * The Subject Key ID if present in the certificate.
   */

  public byte[] subjectKeyID = null;

  /**
   * The validation outcome of the signature.
   */

  public int validationResult = 0;

  /**
   * Can be set to True to abort the validation process.
   */

  public boolean cancel = false;

  /**
   * EventObject rejects a null source. cancel starts false and validationResult starts at 0 until
   * they are assigned. The source is transient, so it is lost when the event is serialized.
   */
  public ASiCVerifierSignatureValidatedEvent(Object source) {
    super(source);
  }
}

package obnorix;

import java.util.EventObject;

/**
 * information on a particular timestamp validation process has been completed.
 * Used to inform the application on the result of a timestamp validation.
 */

public class ASiCVerifierTimestampValidatedEvent extends EventObject {

  /**
   * The sequence number of the timestamp token.
   */

  public int index = 0;

  /**
   * The entity label for a certificate within the timestamp token.
   */

  public String entityLabel = null;

  /**
   * The Issuer of the certificate within the timestamp token.
   */

  public String issuerRDN = null;

  /**
   * The Serial Number of the certificate within the timestamp token.
   */

  public byte[] serialNumber = null;

  /**
   * The Subject Key ID if present in the certificate.
   */

  public byte[] subjectKeyID = null;

  /**
   * Timestamp value.
   */

  public String time = null;

  /**
   * The validation result.
   */

  public int validationResult = 0;

  /**
   * The chain validation result.
   */

  public int chainValidationResult = 0;

  /**
   * Provides details about chain validation result.
   */

  public int chainValidationDetails = 0;

  /**
   * Can be set to True to abort the validation process.
   */

  public boolean cancel = false;

  /**
   * EventObject rejects a null source. The three result fields start at 0 and cancel starts false
   * until they are assigned. The source is transient and does not survive serialization.
   */
  public ASiCVerifierTimestampValidatedEvent(Object source) {
    super(source);
  }
}

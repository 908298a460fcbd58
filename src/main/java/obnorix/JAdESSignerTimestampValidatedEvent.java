package obnorix;

import java.util.EventObject;

/*
 * JAdESSignerTimestampValidatedEvent record.
 *
 * Occurs whenever JAdESSigner has finished validating a signature timestamp.
 */
public class JAdESSignerTimestampValidatedEvent extends java.util.EventObject {

  /**
   * 
   * The 0-based ordinal number of the timestamp being validated.
   */
  public int index = 0;
  /**
   * 
   * The distinguished name of the certificate that has signed the timestamp.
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
   * Timestamp time.
   */
  public String time = null;
  /**
   * 
   * Timestamp validation result.
   */
  public int validationResult = 0;
  /**
   * 
   * Timestamp chain validation result.
   */
  public int chainValidationResult = 0;
  /**
   * 
   * Timestamp chain validation details.
   */
  public int chainValidationDetails = 0;
  /**
   * 
   * Set this parameter to cancel the validation process.
   */
  public boolean cancel = false;

  /**
   * Every field starts at zero, null or false. A zero result code therefore means only that
   * nothing was assigned yet. cancel starts false. The source must not be null.
   */
  public JAdESSignerTimestampValidatedEvent(Object source) {
    super(source);
  }
}

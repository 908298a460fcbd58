package obnorix;

import java.util.EventObject;

/**
 * Carries the timestamp result and the chain result and details as three separate ints, all zero
 * until assigned. time is a string, and cancel starts false, so validation continues unless it is
 * set.
 */
public class XAdESSignerTimestampValidatedEvent extends EventObject {
  public XAdESSignerTimestampValidatedEvent(Object source) {
    super(source);
  }
  /**
   * Index of the certificate in the timestamp certificate collection.
   */
  public int index = 0;
  /**
   * Short identifier of the timestamp.
   */
  public String entityLabel = null;
  /**
   * Issuer&apos;s RDN.
   */
  public String issuerRDN = null;
  /**
   * Serial number of the timestamp&apos;s signer certificate.
   */
  public byte[] serialNumber = null;
  /**
   * Subject Key ID of the timestamp&apos;s signer certificate.
   */
  public byte[] subjectKeyID = null;
  /**
   * The timestamp&apos;s time.
   */
  public String time = null;
  /**
   * Timestamp validation result.
   */
  public int validationResult = 0;
  /**
   * Timestamp certificate chain validation result.
   */
  public int chainValidationResult = 0;
  /**
   * Timestamp certificate chain validation details.
   */
  public int chainValidationDetails = 0;
  /**
   * Set to True to interrupt timestamp validation.
   */
  public boolean cancel = false;
}

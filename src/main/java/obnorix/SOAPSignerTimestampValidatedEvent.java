package obnorix;

/**
 * time is a String, not a date type. The numeric results start at zero, cancel starts false, and
 * the strings and arrays start as null.
 */
public class SOAPSignerTimestampValidatedEvent extends java.util.EventObject
{
  /**
   * The Index of the validated timestamp.
   */
  public int index = 0;
  /**
   * The label of the validated timestamp.
   */
  public String entityLabel;
  /**
   * The RDN of the issuer of the signing certificate.
   */
  public String issuerRDN;
  /**
   * The serial number of the signing certificate.
   */
  public byte[] serialNumber;
  /**
   * The ID of the signing certificate.
   */
  public byte[] subjectKeyID;
  /**
   * The time claimed by the timestamp.
   */
  public String time;
  /**
   * Returns the outcome of the validation process.
   */
  public int validationResult = 0;

  /**
   * The chain outcome code is kept separate from validationResult and starts at zero.
   */
  public int chainValidationResult = 0;

  /**
   * The detailed outcome of the validation process.
   */
  public int chainValidationDetails = 0;

  /**
   * Set to True to cancel current timestamp validation.
   */
  public boolean cancel = false;

  public SOAPSignerTimestampValidatedEvent(Object s)
  {
    super(s);
    entityLabel = null;
    issuerRDN = null;
    serialNumber = null;
    subjectKeyID = null;
    time = null;
  }
}

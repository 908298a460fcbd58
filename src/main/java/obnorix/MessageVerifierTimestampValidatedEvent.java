package obnorix;

import java.util.EventObject;

/*
 * This event is fired when a timestamp has been validated.
 */
public class MessageVerifierTimestampValidatedEvent extends EventObject
{
  /*
   * TSA certificate issuer DN.
   */
  public String issuerRDN = null;
  /*
   * TSA certificate serial number.
   */
  public byte[] serialNumber = null;
  /*
   * TSA certificate subject key identifier.
   */
  public byte[] subjectKeyID = null;
  /*
   * The timestamp time.
   */
  public String time = null;
  /*
   * Validation result.
   */
  public int validationResult = 0;
  /*
   * The timestamp chain validation result.
   */
  public int chainValidationResult = 0;
  /*
   * Chain validation details.
   */
  public int chainValidationDetails = 0;

  /**
   * Every field is copied from the fireTimestampValidated arguments before dispatch; time is the
   * string passed there.
   */
  public MessageVerifierTimestampValidatedEvent(Object source)
  {
    super(source);
  }
}

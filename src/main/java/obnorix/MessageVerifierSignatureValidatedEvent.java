package obnorix;

import java.util.EventObject;

/*
 * This event is fired when a signature has been validated.
 */
public class MessageVerifierSignatureValidatedEvent extends EventObject
{
  /*
   * The signing certificate's issuer's DN.
   */
  public String issuerRDN = null;
  /*
   * The signing certificate's serial number.
   */
  public byte[] serialNumber = null;
  /*
   * The signing certificate's subject key identifier.
   */
  public byte[] subjectKeyID = null;
  /*
   * Validation result.
   */
  public int validationResult = 0;

  /**
   * MessageVerifier fills these fields from its fireSignatureValidated arguments before dispatch.
   */
  public MessageVerifierSignatureValidatedEvent(Object source)
  {
    super(source);
  }
}

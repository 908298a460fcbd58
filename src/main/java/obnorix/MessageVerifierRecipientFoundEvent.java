package obnorix;

import java.util.EventObject;

/*
 * Indicates that a recipient was found.
 */
public class MessageVerifierRecipientFoundEvent extends EventObject
{
  /*
   * Issuer DN of the recipient's certificate.
   */
  public String issuerRDN = null;
  /*
   * Serial number of the recipient's certificate.
   */
  public byte[] serialNumber = null;
  /*
   * Subject key identifier of the recipient's certificate.
   */
  public byte[] subjectKeyID = null;
  /*
   * Whether the recipient's certificate was found.
   */
  public boolean certFound = false;

  /**
   * All fields are set by MessageVerifier after construction; they stay null or false until then.
   */
  public MessageVerifierRecipientFoundEvent(Object source)
  {
    super(source);
  }
}

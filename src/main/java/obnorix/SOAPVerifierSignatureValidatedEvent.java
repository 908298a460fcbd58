/*
 * Reports a signature's validation to signatureValidated: its index, the signer's label, issuer,
 * serial number and key ID, and an integer result code.
 */
package obnorix;

import java.util.EventObject;

public class SOAPVerifierSignatureValidatedEvent extends EventObject
{
  public SOAPVerifierSignatureValidatedEvent(Object source)
  {
    super(source);
  }

  public int index = 0;

  public String entityLabel = null;

  public String issuerRDN = null;

  public byte[] serialNumber = null;

  public byte[] subjectKeyID = null;

  public int validationResult = 0;

  /**
   * Starts false; a handler can set it before returning.
   */
  public boolean cancel = false;
}

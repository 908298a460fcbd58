package obnorix;

import java.util.EventObject;

public class SOAPVerifierSignatureFoundEvent extends EventObject
{
  public SOAPVerifierSignatureFoundEvent(Object source)
  {
    super(source);
  }

  public int index = 0;

  public String entityLabel = null;

  public String issuerRDN = null;

  public byte[] serialNumber = null;

  public byte[] subjectKeyID = null;

  /**
   * All three flags start false and are public, so a handler can assign validateSignature and
   * validateChain separately.
   */
  public boolean certFound = false;

  /**
   * Indicates whether signatures should be validated.
   */
  public boolean validateSignature = false;

  /**
   * Indicates whether certificate chains should be validated.
   */
  public boolean validateChain = false;
}

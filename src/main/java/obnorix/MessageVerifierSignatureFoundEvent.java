package obnorix;

import java.util.EventObject;

/*
 * Indicates that a signature is found and allows control over its further processing.
 */
public class MessageVerifierSignatureFoundEvent extends EventObject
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
   * Whether the signing certificate was found.
   */
  public boolean certFound = false;
  /*
   * Indicates whether to perform the signature validation.
   */
  public boolean validateSignature = false;
  /*
   * Indicates whether to perform the certification chain validation.
   */
  public boolean validateChain = false;

  /**
   * validateSignature and validateChain start from the component's values, and a handler may
   * change them. They are copied back after the handler returns or throws.
   */
  public MessageVerifierSignatureFoundEvent(Object source)
  {
    super(source);
  }
}

package obnorix;

/**
 * All three flags start false, so a handler must set validateSignature or validateChain explicitly
 * to get true. serialNumber and subjectKeyID are raw byte arrays that start as null.
 */
public class SOAPSignerSignatureFoundEvent extends java.util.EventObject
{
  /**
   * Signature index.
   */
  public int index = 0;
  /**
   * The label of the signature.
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
   * Set to True if certificate was found.
   */
  public boolean certFound = false;
  /**
   * Whether the signature should be validated.
   */
  public boolean validateSignature = false;
  /**
   * Whether certificate chain should be validated.
   */
  public boolean validateChain = false;

  public SOAPSignerSignatureFoundEvent(Object s)
  {
    super(s);
    entityLabel = null;
    issuerRDN = null;
    serialNumber = null;
    subjectKeyID = null;
  }
}

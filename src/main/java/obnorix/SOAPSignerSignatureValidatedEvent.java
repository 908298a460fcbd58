package obnorix;

/**
 * index and validationResult start at zero and cancel at false. The certificate identifiers, both
 * strings and byte arrays, start as null.
 */
public class SOAPSignerSignatureValidatedEvent extends java.util.EventObject
{
  /**
   * The Index of the validated signature.
   */
  public int index = 0;
  /**
   * The label of the validated signature.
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
   * Returns the outcome of the validation process.
   */
  public int validationResult = 0;

  /**
   * Set to True if you want to stop the validation process.
   */
  public boolean cancel = false;

  public SOAPSignerSignatureValidatedEvent(Object s)
  {
    super(s);
    entityLabel = null;
    issuerRDN = null;
    serialNumber = null;
    subjectKeyID = null;
  }
}

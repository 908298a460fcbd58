package obnorix;

/**
 * All three flags start false, so a handler must set validateTimestamp or validateChain explicitly
 * to get true. serialNumber and subjectKeyID are raw byte arrays that start as null.
 */
public class SOAPSignerTimestampFoundEvent extends java.util.EventObject
{
  /**
   * Timestamp index.
   */
  public int index = 0;
  /**
   * The label of the timestamp.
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
   * Whether the timestamp should be validated.
   */
  public boolean validateTimestamp = false;
  /**
   * Whether certificate chain should be validated.
   */
  public boolean validateChain = false;

  public SOAPSignerTimestampFoundEvent(Object s)
  {
    super(s);
    entityLabel = null;
    issuerRDN = null;
    serialNumber = null;
    subjectKeyID = null;
  }
}

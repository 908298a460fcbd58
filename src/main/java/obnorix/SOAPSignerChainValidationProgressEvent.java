package obnorix;

/**
 * eventKind is a String, not an int code. action starts at zero and the strings start as null.
 */
public class SOAPSignerChainValidationProgressEvent extends java.util.EventObject
{
  /**
   * Event type.
   */
  public String eventKind;
  /**
   * RDN of the certificate.
   */
  public String certRDN;
  /**
   * RDN of the certificate of CA.
   */
  public String CACertRDN;
  /**
   * Delivers the user decision back to the class.
   */
  public int action = 0;

  public SOAPSignerChainValidationProgressEvent(Object s)
  {
    super(s);
    eventKind = null;
    certRDN = null;
    CACertRDN = null;
  }
}

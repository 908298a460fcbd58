package obnorix;

/**
 * Fields are public. index and both result codes start at zero, and the strings start as null.
 */
public class SOAPVerifierChainValidatedEvent extends java.util.EventObject
{
  /**
   * Certificate chain index.
   */
  public int index = 0;
  /**
   * The label of the signature to which the certificate chain belongs.
   */
  public String entityLabel;
  /**
   * The subject of the certificate.
   */
  public String subjectRDN;
  /**
   * Whether the certificate is valid up to the point defined by the
   * ValidationTime property.
   */
  public int validationResult = 0;

  /**
   * Further info on the validity status of the certificate.
   */
  public int validationDetails = 0;

  /**
   * Set to True to cancel current signature validation.
   */
  public boolean cancel = false;

  /**
   * cancel starts false, so a handler that leaves it alone does not request cancellation.
   */
  public SOAPVerifierChainValidatedEvent(Object s)
  {
    super(s);
    entityLabel = null;
    subjectRDN = null;
  }
}

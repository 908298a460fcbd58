package obnorix;

/**
 * Every field, including signedData, is a String that starts as null. signedData stays null unless
 * a handler assigns it.
 */
public class SOAPSignerExternalSignEvent extends java.util.EventObject
{
  /**
   * Current operation ID.
   */
  public String operationId;
  /**
   * Algorithm to be used for signing.
   */
  public String hashAlgorithm;
  /**
   * Parameters for signature creation.
   */
  public String pars;
  /**
   * Data to be signed.
   */
  public String data;
  /**
   * Signed version of the data.
   */
  public String signedData;

  public SOAPSignerExternalSignEvent(Object s)
  {
    super(s);
    operationId = null;
    hashAlgorithm = null;
    pars = null;
    data = null;
    signedData = null;
  }
}

package obnorix;

/**
 * signedData is in/out. It arrives holding the caller's current value, and whatever the handler
 * leaves in it is copied back.
 */
public class DCAuthExternalSignEvent extends java.util.EventObject
{


  /**
   * The operation identifier.
   */
  public java.lang.String operationId;

  /**
   * The hash algorithm.
   */
  public java.lang.String hashAlgorithm;

  /**
   * Additional parameters.
   */
  public java.lang.String pars;

  /**
   * Method-specific parameters.
   */
  public java.lang.String methodPars;

  /**
   * The data to sign.
   */
  public java.lang.String data;

  /**
   * The signed data.
   */
  public java.lang.String signedData;

  public DCAuthExternalSignEvent(Object source) {
    super(source);
    operationId = null;
    hashAlgorithm = null;
    pars = null;
    methodPars = null;
    data = null;
    signedData = null;
  }

}

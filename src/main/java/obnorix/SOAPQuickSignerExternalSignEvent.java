package obnorix;

/**
* SOAPQuickSignerExternalSignEvent is fired when an external sign operation is to be performed.
*/
public class SOAPQuickSignerExternalSignEvent extends java.util.EventObject {

  /**
  * An identifier of the sign operation to perform.
  */
  public String operationId = null;
  /**
  * The name of the digest method the signature is built on.
  */
  public String hashAlgorithm = null;
  /**
  * A list of operation parameters, encoded as comma-separated key=value list.
  */
  public String pars = null;
  /**
  * A base64-encoded data to sign.
  */
  public String data = null;
  /**
  * Receives a base64-encoded signature.
  */
  public String signedData = null;

  /**
   * signedData starts with the engine's value. Whatever the handler leaves in it is copied back to
   * the engine.
   */
  public SOAPQuickSignerExternalSignEvent(Object source) { super(source); }
}

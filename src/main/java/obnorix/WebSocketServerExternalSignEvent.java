package obnorix;

import java.util.EventObject;

/**
 * Same fields as the client's external sign event, plus connectionID. A handler writes its result
 * into signedData, which starts null.
 */
public class WebSocketServerExternalSignEvent extends EventObject {
  /**
   * The ID of the incoming connection.
   */
  public long connectionID = 0;

  /**
   * The ID of the external sign operation.
   */
  public String operationId = null;

  /**
   * The hash algorithm to be used for the external sign operation.
   */
  public String hashAlgorithm = null;

  /**
   * The additional parameters for the signing operation.
   */
  public String pars = null;

  /**
   * The data to be signed.
   */
  public String data = null;

  /**
   * The result of the external sign operation.
   */
  public String signedData = null;

  public WebSocketServerExternalSignEvent(Object source) {
    super(source);
  }
}

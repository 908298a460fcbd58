package obnorix;

import java.util.EventObject;

public class WebSocketClientExternalSignEvent extends EventObject {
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

  /**
   * All fields start null. A handler reads operationId, hashAlgorithm, pars and data, then writes
   * its result into signedData.
   */
  public WebSocketClientExternalSignEvent(Object source) {
    super(source);
  }
}

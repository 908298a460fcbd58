/*
 * Mutable event for external signing: the handler reads the operation fields and writes
 * signedData, which the signer copies back to the engine.
 */
package obnorix;

import java.util.EventObject;

public class XMLSignerExternalSignEvent extends EventObject {
  public String operationId;
  public String hashAlgorithm;
  public String pars;
  public String data;
  public String signedData;

  public XMLSignerExternalSignEvent(Object source) {
    super(source);

    this.operationId = null;
    this.hashAlgorithm = null;
    this.pars = null;
    this.data = null;
    this.signedData = null;
  }
}

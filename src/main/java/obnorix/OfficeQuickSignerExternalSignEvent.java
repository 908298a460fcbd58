/*
 * Event for externalSign: the handler reads operationId, hashAlgorithm, pars and data, and may set
 * signedData, which is copied back afterwards.
 */
package obnorix;

import java.util.EventObject;

public class OfficeQuickSignerExternalSignEvent extends EventObject {

  public String operationId  = null;
  public String hashAlgorithm  = null;
  public String pars  = null;
  public String data  = null;
  public String signedData  = null;

  public OfficeQuickSignerExternalSignEvent(Object source) {
    super(source);
  }

}

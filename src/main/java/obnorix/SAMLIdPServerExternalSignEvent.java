/*
 * Holds one external signing operation: connection, operation id, hash algorithm, parameters,
 * input data and a signedData string, all null or zero at first.
 */
package obnorix;

import java.util.EventObject;

public class SAMLIdPServerExternalSignEvent extends EventObject {

  public long connectionID = 0;
  public String operationId = null;
  public String hashAlgorithm = null;
  public String pars = null;
  public String data = null;
  public String signedData = null;

  public SAMLIdPServerExternalSignEvent(Object source) {
    super(source);

  }

}

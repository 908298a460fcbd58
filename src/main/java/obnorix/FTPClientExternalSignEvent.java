/*
 * Carries operationId, hashAlgorithm, pars and data for an external signing step, plus signedData;
 * all start null.
 */
package obnorix;

import java.util.EventObject;

public class FTPClientExternalSignEvent extends EventObject {

  public FTPClientExternalSignEvent(Object source) {
    super(source);
  }

  public String operationId = null;

  public String hashAlgorithm = null;

  public String pars = null;

  public String data = null;

  public String signedData = null;

}

package obnorix;

import java.util.EventObject;

/**
 * Carries the data for an external signing request. Its fields are public and writable.
 */
public class CRLManagerExternalSignEvent extends EventObject {

  public String operationId = null;
  public String hashAlgorithm = null;
  public String pars = null;
  public String data = null;
  /**
   * Public, so a handler can assign the signed result here.
   */
  public String signedData = null;

  public CRLManagerExternalSignEvent(Object source) {
    super(source);
  }
}

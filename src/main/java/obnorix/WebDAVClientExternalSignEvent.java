/*
 * Carries an operation id, hash algorithm, parameters and data, along with a signedData field that
 * starts null.
 */
package obnorix;

import java.util.EventObject;

public class WebDAVClientExternalSignEvent extends EventObject {

  public String operationId = null;

  public String hashAlgorithm = null;

  public String pars = null;

  public String data = null;

  public String signedData = null;

  public WebDAVClientExternalSignEvent(Object source) {
    super(source);
  }
}

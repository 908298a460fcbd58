/*
 * Carries a signing request's connection, operation ID, hash algorithm name, pars, data and
 * signedData strings; each string starts null and the connection ID starts at zero.
 */
package obnorix;

import java.util.EventObject;

public class WebDAVServerExternalSignEvent extends EventObject {

  public long connectionID;
  public String operationId;
  public String hashAlgorithm;
  public String pars;
  public String data;
  public String signedData;

  public WebDAVServerExternalSignEvent(Object source) {
    super(source);
      connectionID = 0;
    	operationId = null;
    	hashAlgorithm = null;
    	pars = null;
    	data = null;
    	signedData = null;

  }

}

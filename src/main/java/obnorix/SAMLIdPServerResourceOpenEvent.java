/*
 * Describes opening a resource by URL and HTTP method, with operationStatus and handle fields that
 * are zero and null by default.
 */
package obnorix;

import java.util.EventObject;

public class SAMLIdPServerResourceOpenEvent extends EventObject {

  public long connectionID = 0;
  public String sessionID = null;
  public String URL = null;
  public String httpMethod = null;
  public int operationStatus = 0;
  public String handle = null;

  public SAMLIdPServerResourceOpenEvent(Object source) {
    super(source);

  }

}

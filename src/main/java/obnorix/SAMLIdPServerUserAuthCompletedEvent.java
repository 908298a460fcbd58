/*
 * Reports a completed user authentication: SP, auth string, username, name identifier and format,
 * session index and an integer assertionTTL starting at zero.
 */
package obnorix;

import java.util.EventObject;

public class SAMLIdPServerUserAuthCompletedEvent extends EventObject {

  public long connectionID = 0;
  public String sessionID = null;
  public String SP = null;
  public String auth = null;
  public String username = null;
  public String nameID = null;
  public String nameIDFormat = null;
  public String sessionIndex = null;
  public int assertionTTL = 0;

  public SAMLIdPServerUserAuthCompletedEvent(Object source) {
    super(source);

  }

}

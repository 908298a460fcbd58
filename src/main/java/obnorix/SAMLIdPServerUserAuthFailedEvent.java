/*
 * Reports a failed authentication for a username and SP, with canRetry and tryAgain flags that
 * both start false.
 */
package obnorix;

import java.util.EventObject;

public class SAMLIdPServerUserAuthFailedEvent extends EventObject {

  public long connectionID = 0;
  public String sessionID = null;
  public String SP = null;
  public String auth = null;
  public String username = null;
  public boolean canRetry = false;
  public boolean tryAgain = false;

  public SAMLIdPServerUserAuthFailedEvent(Object source) {
    super(source);

  }

}

/*
 * Reports a completed logout: SP, username, name identifier, session index and a partial flag that
 * starts false.
 */
package obnorix;

import java.util.EventObject;

public class SAMLIdPServerUserLogoutCompletedEvent extends EventObject {

  public long connectionID = 0;
  public String sessionID = null;
  public String SP = null;
  public String username = null;
  public String nameID = null;
  public String sessionIndex = null;
  public boolean partial = false;

  public SAMLIdPServerUserLogoutCompletedEvent(Object source) {
    super(source);

  }

}

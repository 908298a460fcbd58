/*
 * Carries a claimed username, password and body, an accept flag starting false, and a separate
 * username field kept apart from claimedUsername.
 */
package obnorix;

import java.util.EventObject;

public class SAMLIdPServerUserAuthVerifyCredentialsEvent extends EventObject {

  public long connectionID = 0;
  public String sessionID = null;
  public String SP = null;
  public String claimedUsername = null;
  public String claimedPassword = null;
  public String claimedBody = null;
  public boolean accept = false;
  public String username = null;

  public SAMLIdPServerUserAuthVerifyCredentialsEvent(Object source) {
    super(source);

  }

}

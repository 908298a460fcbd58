/*
 * Event for verifying a token. valid starts as false here; Authenticator then sets it to the
 * caller's value and reads back the handler's decision.
 */
package obnorix;

import java.util.EventObject;

public class AuthenticatorAuthVerifyEvent extends EventObject {
  public String userID;
  public String authMethod;
  public String authToken;
  public String authMethodData;
  public boolean valid;

  public AuthenticatorAuthVerifyEvent(Object source) {
  super(source);
  userID = null;
  authMethod = null;
  authToken = null;
  authMethodData = null;
  valid = false;
  }
}

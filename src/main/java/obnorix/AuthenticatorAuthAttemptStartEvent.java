/*
 * Input-only event for the start of one authentication attempt. Authenticator reads nothing back
 * from it.
 */
package obnorix;

import java.util.EventObject;

public class AuthenticatorAuthAttemptStartEvent extends EventObject {
  public String userID;
  public String authMethod;
  public String remainingAuthMethods;

  public AuthenticatorAuthAttemptStartEvent(Object source) {
  super(source);
  userID = null;
  authMethod = null;
  remainingAuthMethods = null;
  }
}

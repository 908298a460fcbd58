/*
 * Mutable event for an attempt result. Authenticator copies authRes and remainingAuthMethods back
 * to its caller after the handler returns.
 */
package obnorix;

import java.util.EventObject;

public class AuthenticatorAuthAttemptResultEvent extends EventObject {
  public String userID;
  public String authMethod;
  public int authRes;
  public String remainingAuthMethods;

  public AuthenticatorAuthAttemptResultEvent(Object source) {
  super(source);
  userID = null;
  authMethod = null;
  authRes = 0;
  remainingAuthMethods = null;
  }
}

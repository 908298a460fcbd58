/*
 * Event for the start of authentication. Authenticator copies the handler's authMethods value back
 * to its caller.
 */
package obnorix;

import java.util.EventObject;

public class AuthenticatorAuthStartEvent extends EventObject {
  public String userID;
  public String authMethods;

  public AuthenticatorAuthStartEvent(Object source) {
  super(source);
  userID = null;
  authMethods = null;
  }
}

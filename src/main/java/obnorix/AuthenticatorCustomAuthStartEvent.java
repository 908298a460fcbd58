/*
 * Event whose authMethodPars and authMethodData the handler may replace. Authenticator copies both
 * back after the call.
 */
package obnorix;

import java.util.EventObject;

public class AuthenticatorCustomAuthStartEvent extends EventObject {
  public String userID;
  public String authMethod;
  public String authMethodPars;
  public String authMethodData;

  public AuthenticatorCustomAuthStartEvent(Object source) {
  super(source);
  userID = null;
  authMethod = null;
  authMethodPars = null;
  authMethodData = null;
  }
}

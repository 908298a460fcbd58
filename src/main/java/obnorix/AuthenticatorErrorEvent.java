/*
 * Error event carrying a code and a description, which start as 0 and null.
 */
package obnorix;

import java.util.EventObject;

public class AuthenticatorErrorEvent extends EventObject {
  public int errorCode;
  public String description;

  public AuthenticatorErrorEvent(Object source) {
  super(source);
  errorCode = 0;
  description = null;
  }
}

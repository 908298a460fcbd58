/*
 * Intercept event whose constructor leaves the fields at Java defaults until Authenticator fills
 * them.
 */
package obnorix;

import java.util.EventObject;

public class AuthenticatorSupercoreInterceptEvent extends EventObject {
  public int opId;
  public String id;
  public Object obj;

  public AuthenticatorSupercoreInterceptEvent(Object source) {
  super(source);
  }
}

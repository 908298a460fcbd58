/*
 * Carries a numeric error code, zero by default, and its text to a UserManager listener.
 */
package obnorix;

import java.util.EventObject;

public class UserManagerErrorEvent extends EventObject {

  public int errorCode = 0;

  public String description = null;

  public UserManagerErrorEvent(Object source) {
    super(source);
  }
}

/*
 * Carries an error code and description to SSHKeyManagerEventListener.error.
 */
package obnorix;

import java.util.EventObject;

public class SSHKeyManagerErrorEvent extends EventObject {
  public int errorCode = 0;
  public String description = null;

  public SSHKeyManagerErrorEvent(Object s) {
    super(s);
  }
}

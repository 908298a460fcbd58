/*
 * Carries an operation number, identifier and object from the core's intercept callback to
 * listeners.
 */
package obnorix;

import java.util.EventObject;

public class SSHKeyManagerSupercoreInterceptEvent extends EventObject {
  public int opId;
  public String id;
  public Object obj;

  public SSHKeyManagerSupercoreInterceptEvent(Object s) {
    super(s);
  }
}

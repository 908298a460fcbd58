/*
 * Carries the operation code, details string and object that fireSupercoreIntercept fills in.
 */
package obnorix;

import java.util.EventObject;

public class UserManagerSupercoreInterceptEvent extends EventObject {

  public int opId;

  public String id;

  public Object obj;

  public UserManagerSupercoreInterceptEvent(Object source) {
    super(source);
  }
}

/*
 * Carries id, opId and obj without initializers, so they default to null, 0 and null.
 */
package obnorix;

import java.util.EventObject;

public class FTPClientSupercoreInterceptEvent extends EventObject {

  public FTPClientSupercoreInterceptEvent(Object source) {
    super(source);
  }

  public String id;

  public int opId;

  public Object obj;

}

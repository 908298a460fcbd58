/*
 * Carries an operation code, an identifying string and an arbitrary object to a listener.
 */
package obnorix;

import java.util.EventObject;

public class UtilsSupercoreInterceptEvent extends EventObject {

  public int opId;

  public String id;

  public Object obj;

  public UtilsSupercoreInterceptEvent(Object source) {
    super(source);
  }
}

/*
 * Holds id, obj and opId fields, left at the Java defaults null, null and 0.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerSupercoreInterceptEvent extends EventObject {
  public String id;
  public Object obj;
  public int opId;

  public KMIPServerSupercoreInterceptEvent(Object source) {
    super(source);
  }
}

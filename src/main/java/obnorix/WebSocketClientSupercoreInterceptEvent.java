/*
 * Carries public opId, id and obj fields, left at Java defaults by the constructor.
 */
package obnorix;

import java.util.EventObject;

public class WebSocketClientSupercoreInterceptEvent extends EventObject {
  public int opId;

  public String id;

  public Object obj;

  public WebSocketClientSupercoreInterceptEvent(Object source) {
    super(source);
  }
}

/*
 * Same shape as the client intercept event: public opId, id and obj fields with Java defaults.
 */
package obnorix;

import java.util.EventObject;

public class WebSocketServerSupercoreInterceptEvent extends EventObject {
  public int opId;

  public String id;

  public Object obj;

  public WebSocketServerSupercoreInterceptEvent(Object source) {
    super(source);
  }
}

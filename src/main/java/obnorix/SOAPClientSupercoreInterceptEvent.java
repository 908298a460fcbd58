/*
 * Event carrying an id string, an untyped object and an integer opId alongside the source.
 */
package obnorix;

import java.util.EventObject;

public class SOAPClientSupercoreInterceptEvent extends EventObject {
  public String id;
  public Object obj;
  public int opId;

  public SOAPClientSupercoreInterceptEvent(Object source) {
    super(source);
  }
}

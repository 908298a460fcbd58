/*
 * Event carrying an id string, an untyped object and an integer opId alongside the source.
 */
package obnorix;

import java.util.EventObject;

public class SMTPClientSupercoreInterceptEvent extends EventObject {
  public String id;
  public Object obj;
  public int opId;

  public SMTPClientSupercoreInterceptEvent(Object source) {
    super(source);
  }
}

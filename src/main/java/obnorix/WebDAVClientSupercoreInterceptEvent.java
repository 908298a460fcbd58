/*
 * Carries an operation code, an identifying string and an arbitrary object to a listener.
 */
package obnorix;

import java.util.EventObject;

public class WebDAVClientSupercoreInterceptEvent extends EventObject {

  public int opId;

  public String id;

  public Object obj;

  public WebDAVClientSupercoreInterceptEvent(Object source) {
    super(source);
  }
}

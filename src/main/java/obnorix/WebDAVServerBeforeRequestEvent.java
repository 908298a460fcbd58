/*
 * Exposes a request's connection, HTTP method and URL before handling, with an accept flag that
 * stays false until a listener sets it.
 */
package obnorix;

import java.util.EventObject;

public class WebDAVServerBeforeRequestEvent extends EventObject {

  public long connectionID;
  public String HTTPMethod;
  public String URL;
  public boolean accept;

  public WebDAVServerBeforeRequestEvent(Object source) {
    super(source);
      connectionID = 0;
    	HTTPMethod = null;
    	URL = null;
    	accept = false;

  }

}

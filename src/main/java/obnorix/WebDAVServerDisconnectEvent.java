/*
 * Carries only a connection ID, set to zero at construction.
 */
package obnorix;

import java.util.EventObject;

public class WebDAVServerDisconnectEvent extends EventObject {

  public long connectionID;

  public WebDAVServerDisconnectEvent(Object source) {
    super(source);
      connectionID = 0;

  }

}

/*
 * Carries only a connection ID, which the constructor sets to zero.
 */
package obnorix;

import java.util.EventObject;

public class WebDAVServerHeadersPreparedEvent extends EventObject {

  public long connectionID;

  public WebDAVServerHeadersPreparedEvent(Object source) {
    super(source);
      connectionID = 0;

  }

}

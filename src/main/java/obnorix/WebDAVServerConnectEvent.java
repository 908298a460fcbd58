/*
 * Records a new connection's ID with its remote address and port; the constructor leaves them zero
 * and null.
 */
package obnorix;

import java.util.EventObject;

public class WebDAVServerConnectEvent extends EventObject {

  public long connectionID;
  public String remoteAddress;
  public int remotePort;

  public WebDAVServerConnectEvent(Object source) {
    super(source);
      connectionID = 0;
    	remoteAddress = null;
    	remotePort = 0;

  }

}

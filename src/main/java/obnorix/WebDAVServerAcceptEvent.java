/*
 * Carries a remote address and port, with an accept flag that stays false until a listener sets
 * it.
 */
package obnorix;

import java.util.EventObject;

public class WebDAVServerAcceptEvent extends EventObject {

  public String remoteAddress;
  public int remotePort;
  public boolean accept;

  public WebDAVServerAcceptEvent(Object source) {
    super(source);
      remoteAddress = null;
    	remotePort = 0;
    	accept = false;

  }

}

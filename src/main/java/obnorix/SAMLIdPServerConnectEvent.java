/*
 * Records an incoming connection's numeric id, remote address and port in public fields that start
 * unset.
 */
package obnorix;

import java.util.EventObject;

public class SAMLIdPServerConnectEvent extends EventObject {

  public long connectionId = 0;
  public String remoteAddress = null;
  public int remotePort = 0;

  public SAMLIdPServerConnectEvent(Object source) {
    super(source);

  }

}

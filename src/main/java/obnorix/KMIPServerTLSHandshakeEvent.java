/*
 * Carries a connection ID, a server name and an abort flag; abort starts false, serverName null.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerTLSHandshakeEvent extends EventObject {
  public long connectionID;
  public String serverName;
  public boolean abort;

  public KMIPServerTLSHandshakeEvent(Object source) {
    super(source);
    connectionID = 0L;
    serverName = null;
    abort = false;
  }
}

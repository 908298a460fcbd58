/*
 * Describes a TLS handshake on one connection: a server name string and an abort flag starting
 * false.
 */
package obnorix;

import java.util.EventObject;

public class SAMLIdPServerTLSHandshakeEvent extends EventObject {

  public long connectionID = 0;
  public String serverName = null;
  public boolean abort = false;

  public SAMLIdPServerTLSHandshakeEvent(Object source) {
    super(source);

  }

}

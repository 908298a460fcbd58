/*
 * Names the host of the handshake and holds an abort flag that is false by default.
 */
package obnorix;

import java.util.EventObject;

public class WebDAVClientTLSHandshakeEvent extends EventObject {

  public String host = null;

  public boolean abort = false;

  public WebDAVClientTLSHandshakeEvent(Object source) {
    super(source);
  }
}

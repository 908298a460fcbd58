/*
 * Names the host of a TLS handshake, with an abort flag starting false.
 */
package obnorix;

import java.util.EventObject;

public class FTPClientTLSHandshakeEvent extends EventObject {

  public FTPClientTLSHandshakeEvent(Object source) {
    super(source);
  }

  public String host = null;

  public boolean abort = false;

}

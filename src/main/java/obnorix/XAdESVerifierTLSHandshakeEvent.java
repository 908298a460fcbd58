package obnorix;

import java.util.EventObject;

/**
 * abort starts false; setting it is how a handler stops the handshake.
 */
public class XAdESVerifierTLSHandshakeEvent extends EventObject {
  public XAdESVerifierTLSHandshakeEvent(Object source) {
    super(source);
  }
  /**
   * Host name (e.g. www.example.com) or IP address (e.g. 127.0.0.1).
   */
  public String host = null;
  /**
   * Set this parameter to True to terminate the handshake and break the connection.
   */
  public boolean abort = false;
}

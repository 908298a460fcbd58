package obnorix;

import java.util.EventObject;

/**
 * A handler that never writes accept leaves it false. Both server fields start null until filled.
 */
public class WebSocketClientTLSCertValidateEvent extends EventObject {
  /**
   * The server hostname.
   */
  public String serverHost = null;

  /**
   * The string representation of the server's IP address.
   */
  public String serverIP = null;

  /**
   * True to accept the certificate; False to reject it (default).
   */
  public boolean accept = false;

  public WebSocketClientTLSCertValidateEvent(Object source) {
    super(source);
  }
}

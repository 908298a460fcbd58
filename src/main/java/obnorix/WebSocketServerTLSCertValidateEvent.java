package obnorix;

import java.util.EventObject;

/**
 * Unlike the client's validation event, no host or IP is given here, only the connection ID.
 */
public class WebSocketServerTLSCertValidateEvent extends EventObject {
  /**
   * The ID of the incoming connection.
   */
  public long connectionID = 0;

  /**
   * True to accept the certificate; False to reject it (default).
   */
  public boolean accept = false;

  public WebSocketServerTLSCertValidateEvent(Object source) {
    super(source);
  }
}

package obnorix;

import java.util.EventObject;

/**
 * Only the host and the server's hint are carried, and both start null.
 */
public class WebSocketClientTLSPSKEvent extends EventObject {
  /**
   * The server host.
   */
  public String host = null;

  /**
   * The PSK identity hint provided by the server.
   */
  public String hint = null;

  public WebSocketClientTLSPSKEvent(Object source) {
    super(source);
  }
}

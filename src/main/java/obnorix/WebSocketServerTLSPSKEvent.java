package obnorix;

import java.util.EventObject;

/**
 * A handler reads identity and fills in PSK. PSK starts null, as do the identity and the
 * ciphersuite.
 */
public class WebSocketServerTLSPSKEvent extends EventObject {
  /**
   * The ID of the incoming connection.
   */
  public long connectionID = 0;

  /**
   * The PSK identity.
   */
  public String identity = null;

  /**
   * The PSK key for this identity.
   */
  public String PSK = null;

  /**
   * The ciphersuite in use.
   */
  public String ciphersuite = null;

  public WebSocketServerTLSPSKEvent(Object source) {
    super(source);
  }
}

package obnorix;

import java.util.EventObject;

/**
 * The field here is named connectionId, unlike connectionID in the other events.
 */
public class SAMLSPServerConnectEvent extends EventObject {
  /**
   * Server-assigned connection ID.
   */
  public long connectionId = 0;

  /**
   * The remote (client) IP address.
   */
  public String remoteAddress = null;

  /**
   * The remote (client) TCP port.
   */
  public int remotePort = 0;

  public SAMLSPServerConnectEvent(Object source) {
    super(source);
  }
}

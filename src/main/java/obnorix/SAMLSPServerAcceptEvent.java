package obnorix;

import java.util.EventObject;

/**
 * Data for one incoming connection; fields start as null, 0 and false until set.
 */
public class SAMLSPServerAcceptEvent extends EventObject {
  /**
   * The remote (client) IP address.
   */
  public String remoteAddress = null;

  /**
   * The remote (client) TCP port.
   */
  public int remotePort = 0;

  /**
   * An accept flag; set this parameter to False to reject the connection.
   */
  public boolean accept = false;

  public SAMLSPServerAcceptEvent(Object source) {
    super(source);
  }
}

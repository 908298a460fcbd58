package obnorix;

import java.util.EventObject;

/**
 * accept starts as false here, so a handler must set it to true to keep the connection.
 */
public class OCSPServerAcceptEvent extends EventObject 
{

  /**
   * The IP address of the peer trying to connect to the OCSP server.
   */
  public String remoteAddress = null;
  /**
   * The port number the peer is using to communicate with the OCSP server.
   */
  public int remotePort = 0;
  /**
   * Set this parameter to False to drop the connection immediately.
   */
  public boolean accept = false;

  public OCSPServerAcceptEvent(Object source) {
    super(source);
  }

}

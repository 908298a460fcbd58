package obnorix;

import java.util.EventObject;

/**
 * Reports a new peer connection. connectionID identifies the same connection in later server
 * events.
 */
public class OCSPServerConnectEvent extends EventObject 
{

  /**
   * The identifier of the connection that triggered this event.
   */
  public long connectionID = 0;
  /**
   * The IP address of the peer connecting to the OCSP server.
   */
  public String remoteAddress = null;
  /**
   * The port number the peer is using to communicate with the OCSP server.
   */
  public int remotePort = 0;

  public OCSPServerConnectEvent(Object source) {
    super(source);
  }

}

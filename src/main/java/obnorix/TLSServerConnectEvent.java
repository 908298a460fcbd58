package obnorix;

import java.util.EventObject;

/**
 * Carries the connection ID and the remote address and port of a newly connected client.
 */
public class TLSServerConnectEvent extends EventObject {
  /**
   * ConnectionID identifies the connection.
   */
  public long connectionID = 0;
  /**
   * RemoteAddress is the address of the remote host.
   */
  public String remoteAddress = null;
  /**
   * RemotePort is the remote port.
   */
  public int remotePort = 0;

  public TLSServerConnectEvent( Object _source ) { super( _source ); }
}

package obnorix;

import java.util.EventObject;

/**
 * Accept starts false. A handler sets it to true for the connection to be held.
 */
public class TSPServerAcceptEvent extends EventObject {
  /**
   * RemoteAddress is the client's remote address.
   */
  public String remoteAddress = null;
  /**
   * RemotePort is the client's port.
   */
  public int remotePort = 0;
  /**
   * Accept indicates whether the connection should be held.
   */
  public boolean accept = false;

  public TSPServerAcceptEvent( Object _source ) { super( _source ); }
}

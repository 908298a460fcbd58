package obnorix;

import java.util.EventObject;

/**
 * Identity holds the PSK identity on a client and the identity hint on a server. PSK and
 * Ciphersuite are plain strings.
 */
public class TSPServerTLSPSKEvent extends EventObject {
  /**
   * ConnectionID identifies the connection.
   */
  public long connectionID = 0;
  /**
   * Identity is either PSK identity on the client side or the identity hint on the server side.
   */
  public String identity = null;
  /**
   * PSK is pre shared key for the identity provided in Identity.
   */
  public String PSK = null;
  /**
   * Ciphersuite is required ciphersuite.
   */
  public String ciphersuite = null;

  public TSPServerTLSPSKEvent( Object _source ) { super( _source ); }
}

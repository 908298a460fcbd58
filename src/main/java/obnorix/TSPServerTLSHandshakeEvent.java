package obnorix;

import java.util.EventObject;

/**
 * Carries the connection ID and the optional server name indication. The Abort flag starts false.
 */
public class TSPServerTLSHandshakeEvent extends EventObject {
  /**
   * ConnectionID identifies the connection.
   */
  public long connectionID = 0;
  /**
   * ServerName contains an optional server name indication descriptor.
   */
  public String serverName = null;
  public boolean abort = false;

  public TSPServerTLSHandshakeEvent( Object _source ) { super( _source ); }
}

/*
 * Holds just a connection identifier defaulting to zero; a null source makes EventObject throw.
 */
package obnorix;

import java.util.EventObject;

public class TSPServerTLSShutdownEvent extends EventObject {
  /**
   * ConnectionID identifies the connection.
   */
  public long connectionID = 0;

  public TSPServerTLSShutdownEvent( Object _source ) { super( _source ); }
}

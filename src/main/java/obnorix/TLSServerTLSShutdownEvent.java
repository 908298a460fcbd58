/*
 * Holds only a connection identifier, zero by default; a null source makes EventObject throw.
 */
package obnorix;

import java.util.EventObject;

public class TLSServerTLSShutdownEvent extends EventObject {
  /**
   * ConnectionID identifies the connection.
   */
  public long connectionID = 0;

  public TLSServerTLSShutdownEvent( Object _source ) { super( _source ); }
}

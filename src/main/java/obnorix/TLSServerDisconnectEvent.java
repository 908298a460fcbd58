/*
 * Holds one public connection identifier, zero until set, alongside the EventObject source.
 */
package obnorix;

import java.util.EventObject;

public class TLSServerDisconnectEvent extends EventObject {
  /**
   * ConnectionID identifies the connection.
   */
  public long connectionID = 0;

  public TLSServerDisconnectEvent( Object _source ) { super( _source ); }
}

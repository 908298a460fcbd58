/*
 * Carries a public connection identifier, zero by default; EventObject rejects a null source.
 */
package obnorix;

import java.util.EventObject;

public class TLSServerTLSEstablishedEvent extends EventObject {
  /**
   * ConnectionID identifies the connection.
   */
  public long connectionID = 0;

  public TLSServerTLSEstablishedEvent( Object _source ) { super( _source ); }
}

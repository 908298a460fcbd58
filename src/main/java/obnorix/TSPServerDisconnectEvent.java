/*
 * Its sole field is a public connection identifier that stays zero until assigned.
 */
package obnorix;

import java.util.EventObject;

public class TSPServerDisconnectEvent extends EventObject {
  /**
   * ConnectionID identifies the connection.
   */
  public long connectionID = 0;

  public TSPServerDisconnectEvent( Object _source ) { super( _source ); }
}

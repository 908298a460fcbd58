package obnorix;

import java.util.EventObject;

/**
 * Carries one block of received data and the ID of the connection it arrived on.
 */
public class TLSServerDataEvent extends EventObject {
  /**
   * ConnectionID identifies the connection.
   */
  public long connectionID = 0;
  /**
   * Buffer contains the received data.
   */
  public byte[] buffer = null;

  public TLSServerDataEvent( Object _source ) { super( _source ); }
}

/*
 * Carries only the identifier of a connection, 0 until set, for listeners.
 */
package obnorix;

import java.util.EventObject;

public class SFTPServerSessionClosedEvent extends EventObject {


  /**
   * Connection identifier.
   */
  public long connectionID = 0;


  public SFTPServerSessionClosedEvent(Object source) {
    super(source);
  }

}

/*
 * Carries only a connection identifier, a public long starting at 0, to listeners.
 */
package obnorix;

import java.util.EventObject;

public class SFTPServerSessionEstablishedEvent extends EventObject {


  /**
   * Connection identifier.
   */
  public long connectionID = 0;


  public SFTPServerSessionEstablishedEvent(Object source) {
    super(source);
  }

}

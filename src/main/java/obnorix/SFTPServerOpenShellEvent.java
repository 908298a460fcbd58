/*
 * Carries only a connection identifier, defaulting to 0, in a public field.
 */
package obnorix;

import java.util.EventObject;

public class SFTPServerOpenShellEvent extends EventObject {


  /**
   * Connection identifier.
   */
  public long connectionID = 0;


  public SFTPServerOpenShellEvent(Object source) {
    super(source);
  }

}

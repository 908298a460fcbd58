/*
 * Holds a connection identifier and a command string in public fields, which stay 0 and null until
 * assigned.
 */
package obnorix;

import java.util.EventObject;

public class SFTPServerOpenCommandEvent extends EventObject {


  /**
   * Connection identifier.
   */
  public long connectionID = 0;


  /**
   * The command.
   */
  public String command = null;


  public SFTPServerOpenCommandEvent(Object source) {
    super(source);
  }

}

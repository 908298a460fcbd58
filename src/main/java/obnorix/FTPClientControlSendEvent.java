/*
 * Carries one control text line being sent in textLine, which starts null.
 */
package obnorix;

import java.util.EventObject;

public class FTPClientControlSendEvent extends EventObject {

  public FTPClientControlSendEvent(Object source) {
    super(source);
  }

  public String textLine = null;

}

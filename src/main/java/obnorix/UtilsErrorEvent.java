/*
 * Carries an error code, zero by default, and a description to a listener.
 */
package obnorix;

import java.util.EventObject;

public class UtilsErrorEvent extends EventObject {

  public int errorCode = 0;

  public String description = null;

  public UtilsErrorEvent(Object source) {
    super(source);
  }
}

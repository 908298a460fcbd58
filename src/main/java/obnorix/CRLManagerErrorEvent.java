/*
 * Carries an error code and description to error handlers.
 */
package obnorix;

import java.util.EventObject;

public class CRLManagerErrorEvent extends EventObject {

  /**
   * Defaults are zero and null until the sender fills them.
   */
  public int errorCode = 0;
  public String description = null;

  public CRLManagerErrorEvent(Object source) {
    super(source);
  }
}

/*
 * Carries an error code and description to the listener's error handler; the fields start as 0 and
 * null.
 */
package obnorix;

import java.util.EventObject;

public class XMLSignerErrorEvent extends EventObject {
  public int errorCode;
  public String description;

  public XMLSignerErrorEvent(Object source) {
    super(source);

    this.errorCode = 0;
    this.description = null;
  }
}

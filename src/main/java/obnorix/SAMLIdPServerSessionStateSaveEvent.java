/*
 * Holds a session's state string to save, with the same fields as the retrieve event.
 */
package obnorix;

import java.util.EventObject;

public class SAMLIdPServerSessionStateSaveEvent extends EventObject {

  public long connectionID = 0;
  public String sessionID = null;
  public String sessionState = null;

  public SAMLIdPServerSessionStateSaveEvent(Object source) {
    super(source);

  }

}

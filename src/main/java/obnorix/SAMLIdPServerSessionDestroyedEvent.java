/*
 * Announces a destroyed session by connection id and session id, the same shape as the created
 * event.
 */
package obnorix;

import java.util.EventObject;

public class SAMLIdPServerSessionDestroyedEvent extends EventObject {

  public long connectionID = 0;
  public String sessionID = null;

  public SAMLIdPServerSessionDestroyedEvent(Object source) {
    super(source);

  }

}

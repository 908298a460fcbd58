/*
 * Announces a new session by connection id and session id string, both unset until assigned.
 */
package obnorix;

import java.util.EventObject;

public class SAMLIdPServerSessionCreatedEvent extends EventObject {

  public long connectionID = 0;
  public String sessionID = null;

  public SAMLIdPServerSessionCreatedEvent(Object source) {
    super(source);

  }

}

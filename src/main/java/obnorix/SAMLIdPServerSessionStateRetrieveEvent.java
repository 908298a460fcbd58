/*
 * Pairs a session id with a sessionState string field; the save event has exactly the same fields.
 */
package obnorix;

import java.util.EventObject;

public class SAMLIdPServerSessionStateRetrieveEvent extends EventObject {

  public long connectionID = 0;
  public String sessionID = null;
  public String sessionState = null;

  public SAMLIdPServerSessionStateRetrieveEvent(Object source) {
    super(source);

  }

}

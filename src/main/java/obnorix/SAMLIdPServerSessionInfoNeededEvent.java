/*
 * Names a session by connection id and session id string, with no other data.
 */
package obnorix;

import java.util.EventObject;

public class SAMLIdPServerSessionInfoNeededEvent extends EventObject {

  public long connectionID = 0;
  public String sessionID = null;

  public SAMLIdPServerSessionInfoNeededEvent(Object source) {
    super(source);

  }

}

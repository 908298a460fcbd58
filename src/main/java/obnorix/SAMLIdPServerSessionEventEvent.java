/*
 * Carries a free-text session event string together with its connection and session ids.
 */
package obnorix;

import java.util.EventObject;

public class SAMLIdPServerSessionEventEvent extends EventObject {

  public long connectionID = 0;
  public String sessionID = null;
  public String eventText = null;

  public SAMLIdPServerSessionEventEvent(Object source) {
    super(source);

  }

}

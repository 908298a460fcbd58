/*
 * Carries only the numeric id of a connection that ended.
 */
package obnorix;

import java.util.EventObject;

public class SAMLIdPServerDisconnectEvent extends EventObject {

  public long connectionID = 0;

  public SAMLIdPServerDisconnectEvent(Object source) {
    super(source);

  }

}

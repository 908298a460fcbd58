/*
 * Event object holding one public connectionID field, zero until a caller sets it.
 */
package obnorix;

import java.util.EventObject;

public class SAMLSPServerDisconnectEvent extends EventObject {
  /**
   * Server-assigned connection ID.
   */
  public long connectionID = 0;

  public SAMLSPServerDisconnectEvent(Object source) {
    super(source);
  }
}

package obnorix;

import java.util.EventObject;

/**
 * connectionID matches the one reported by the earlier connect event.
 */
public class OCSPServerDisconnectEvent extends EventObject
{

  /**
   * The identifier of the connection that triggered this event.
   */
  public long connectionID = 0;

  public OCSPServerDisconnectEvent(Object source) {
    super(source);
  }

}

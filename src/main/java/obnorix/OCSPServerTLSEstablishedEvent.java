package obnorix;

import java.util.EventObject;

/**
 * connectionID identifies the connection whose TLS session was established.
 */
public class OCSPServerTLSEstablishedEvent extends EventObject 
{

  /**
   * The identifier of the connection that triggered this event.
   */
  public long connectionID = 0;

  public OCSPServerTLSEstablishedEvent(Object source) {
    super(source);
  }

}

package obnorix;

import java.util.EventObject;

/**
 * connectionID identifies the connection whose TLS session is shutting down.
 */
public class OCSPServerTLSShutdownEvent extends EventObject 
{

  /**
   * The identifier of the connection that triggered this event.
   */
  public long connectionID = 0;

  public OCSPServerTLSShutdownEvent(Object source) {
    super(source);
  }

}

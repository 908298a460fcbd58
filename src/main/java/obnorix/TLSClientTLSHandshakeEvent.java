package obnorix;

import java.util.EventObject;

/**
 *   Contains parameters for the Handshake event.
 */
public class TLSClientTLSHandshakeEvent extends EventObject {
  /**
   *   Current host.
   */
  public String host = null;
  /**
   *   Set to true to abort the handshake (and the connection).
   */
  public boolean abort = false;
  
  /**
   *   Creates an instance of this event for the specified source.
   */
  public TLSClientTLSHandshakeEvent(Object source) {
    // EventObject throws IllegalArgumentException on a null source, so a source must be passed.
    super(source);
  }
};

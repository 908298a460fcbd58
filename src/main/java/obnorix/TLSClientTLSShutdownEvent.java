package obnorix;

import java.util.EventObject;

/**
 *   Contains parameters for the Shutdown event.
 */
public class TLSClientTLSShutdownEvent extends EventObject {
  /**
   *   Current host.
   */
  public String host = null;
  
  /**
   *   Creates an instance of this event for the specified source.
   */
  public TLSClientTLSShutdownEvent(Object source) {
    // EventObject throws IllegalArgumentException if source is null.
    super(source);
  }
};

package obnorix;

import java.util.EventObject;

/**
 *   Contains parameters for the PSK event.
 */
public class TLSClientTLSPSKEvent extends EventObject {
  /**
   *   Current host.
   */
  public String host = null;
  /**
   *   Associated Psk Identity Hint.
   */
  public String hint = null;
  
  /**
   *   Creates an instance of this event for the specified source.
   */
  public TLSClientTLSPSKEvent(Object source) {
    // A null source makes EventObject throw IllegalArgumentException.
    super(source);
  }
};

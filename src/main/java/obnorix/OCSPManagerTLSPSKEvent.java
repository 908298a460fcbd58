package obnorix;

import java.util.EventObject;

/**
 * Carries the connected host and the hint it supplied for the pre-shared key.
 */
public class OCSPManagerTLSPSKEvent extends EventObject 
{

  /**
   * A name of a host the manager is connected to.
   */
  public String host = null;
  /**
   * A hint supplied by the host.
   */
  public String hint = null;

  public OCSPManagerTLSPSKEvent(Object source) {
    super(source);
  }

}

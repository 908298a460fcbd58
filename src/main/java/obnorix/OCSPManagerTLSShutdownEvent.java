/*
 * Event naming the remote host whose TLS session is closing; host starts as null.
 */
package obnorix;

import java.util.EventObject;

public class OCSPManagerTLSShutdownEvent extends EventObject 
{

  /**
   * The remote host.
   */
  public String host = null;

  public OCSPManagerTLSShutdownEvent(Object source) {
    super(source);
  }

}

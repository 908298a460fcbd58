/*
 * Carries only the connection ID of a TLS-shutdown event, initially zero.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerTLSShutdownEvent extends EventObject {
  public long connectionID;

  public KMIPServerTLSShutdownEvent(Object source) {
    super(source);
    connectionID = 0L;
  }
}

/*
 * Carries a connection ID and an accept flag, which starts false until set.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerTLSCertValidateEvent extends EventObject {
  public long connectionID;
  public boolean accept;

  public KMIPServerTLSCertValidateEvent(Object source) {
    super(source);
    connectionID = 0L;
    accept = false;
  }
}

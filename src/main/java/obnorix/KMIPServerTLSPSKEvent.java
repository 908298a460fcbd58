/*
 * Carries a connection ID with identity, PSK and ciphersuite strings, all null until assigned.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerTLSPSKEvent extends EventObject {
  public long connectionID;
  public String identity;
  public String PSK;
  public String ciphersuite;

  public KMIPServerTLSPSKEvent(Object source) {
    super(source);
    connectionID = 0L;
    identity = null;
    PSK = null;
    ciphersuite = null;
  }
}

package obnorix;

import java.util.EventObject;

/**
 * Carries the host and hint for a pre-shared key lookup.
 */
public class CRLManagerTLSPSKEvent extends EventObject {

  public String host = null;
  public String hint = null;

  public CRLManagerTLSPSKEvent(Object source) {
    super(source);
  }
}

package obnorix;

import java.util.EventObject;

/**
 * Carries a handshake's host and a settable abort flag.
 */
public class CRLManagerTLSHandshakeEvent extends EventObject {

  public String host = null;
  public boolean abort = false;

  public CRLManagerTLSHandshakeEvent(Object source) {
    super(source);
  }
}

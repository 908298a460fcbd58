package obnorix;

import java.util.EventObject;

/**
 * Carries the host of a shutdown session.
 */
public class CRLManagerTLSShutdownEvent extends EventObject {

  public String host = null;

  public CRLManagerTLSShutdownEvent(Object source) {
    super(source);
  }
}

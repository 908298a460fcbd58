package obnorix;

import java.util.EventObject;

/**
 * Carries host, version, ciphersuite and connection id of an established session.
 */
public class CRLManagerTLSEstablishedEvent extends EventObject {

  public String host = null;
  public String version = null;
  public String ciphersuite = null;
  public byte[] connectionId = null;
  /**
   * Starts false. Handlers can set it.
   */
  public boolean abort = false;

  public CRLManagerTLSEstablishedEvent(Object source) {
    super(source);
  }
}

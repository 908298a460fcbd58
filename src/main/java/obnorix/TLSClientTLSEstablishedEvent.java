package obnorix;

import java.util.EventObject;

/**
 *   Contains parameters for the Established event.
 */
public class TLSClientTLSEstablishedEvent extends EventObject {
  /**
   *   Current host.
   */
  public String host = null;
  /**
   *   Description of the just established protocol version.
   */
  public String version = null;
  /**
   *   Description of the just established ciphersuite.
   */
  public String ciphersuite = null;
  /**
   *   The current client connection ID.
   */
  public byte[] connectionId = null;
  /**
   *   If set to true, the connection will be aborted.
   */
  public boolean abort = false;
  
  /**
   *   Creates an instance of this event for the specified source.
   */
  public TLSClientTLSEstablishedEvent(Object source) {
    // EventObject rejects a null source with IllegalArgumentException, so this event always needs
    // a source.
    super(source);
  }
};

package obnorix;

import java.util.EventObject;

/**
 * The handler supplies the key for the client's identity by setting PSK.
 */
public class OCSPServerTLSPSKEvent extends EventObject 
{

  /**
   * The identifier of the connection that triggered this event.
   */
  public long connectionID = 0;
  /**
   * The PSK identity requested by the client.
   */
  public String identity = null;
  /**
   * The PSK to be used in the TLS handshake.
   */
  public String PSK = null;
  /**
   * The used ciphersuite.
   */
  public String ciphersuite = null;

  public OCSPServerTLSPSKEvent(Object source) {
    super(source);
  }

}

package obnorix;

import java.util.EventObject;

/**
 * connectionId is raw bytes, not text, and starts null. abort starts false, so the connection goes
 * on unless a handler sets it.
 */
public class WebSocketClientTLSEstablishedEvent extends EventObject {
  /**
   * The server's DNS name.
   */
  public String host = null;

  /**
   * The protocol version of the established TLS connection.
   */
  public String version = null;

  /**
   * The ciphersuite of the established TLS connection.
   */
  public String ciphersuite = null;

  /**
   * The Id of the connection.
   */
  public byte[] connectionId = null;

  /**
   * Setting this parameter to true will result in an immediate abortion of the connection.
   */
  public boolean abort = false;

  public WebSocketClientTLSEstablishedEvent(Object source) {
    super(source);
  }
}

package obnorix;

import java.util.EventObject;

/**
 * abort starts false, so the connection stays up unless a handler sets it. connectionId is a byte
 * array and starts null.
 */
public class XAdESSignerTLSEstablishedEvent extends EventObject {
  public XAdESSignerTLSEstablishedEvent(Object source) {
    super(source);
  }
  /**
   * Host name (e.g. www.example.com) or IP address (e.g. 127.0.0.1).
   */
  public String host = null;
  /**
   * TLS protocol version.
   */
  public String version = null;
  /**
   * Cipher suite offered by the server and accepted for this TLS session.
   */
  public String ciphersuite = null;
  /**
   * Uniquely identifies the connection.
   */
  public byte[] connectionId = null;
  /**
   * Set this parameter to True to terminate the handshake and break the connection.
   */
  public boolean abort = false;
}

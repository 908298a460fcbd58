package obnorix;

import java.util.EventObject;

/**
 * connectionId is a raw byte array, not a string. abort starts false, so a listener must set it to
 * drop the connection.
 */
public class SMTPClientTLSEstablishedEvent extends EventObject {
  /**
   * Fully qualified name of the remote host.
   */
  public String host = null;

  /**
   * String representing the used SSL/TLS version.
   */
  public String version = null;

  /**
   * Contains the string representation of the cipher suite used for the current connection.
   */
  public String ciphersuite = null;

  /**
   * A unique identifier of the established TLS session.
   */
  public byte[] connectionId = null;

  /**
   * Set to True to abort the connection.
   */
  public boolean abort = false;

  /**
   * Creates an event for the given sender.
   *
   * @param source the sender
   */
  public SMTPClientTLSEstablishedEvent(Object source) {
    super(source);
  }
}

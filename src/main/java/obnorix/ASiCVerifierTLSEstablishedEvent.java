package obnorix;

import java.util.EventObject;

/**
 * Fires when a TLS handshake with the server completes successfully.
 *  
 * This event contains the essential characteristics of the TLS session: the negotiated protocol version, ciphersuite, and connection identifier.
 */

public class ASiCVerifierTLSEstablishedEvent extends EventObject {

  /**
   * The host name of the server.
   */

  public String host = null;

  /**
   * The protocol version negotiated with the remote host.
   */

  public String version = null;

  /**
   * The cipher suite negotiated with the remote host.
   */

  public String ciphersuite = null;

  /**
   * The identifier of the current TLS session.
   */

  public byte[] connectionId = null;

  /**
   * Set to True to disconnect immediately after the connection is established.
   */

  public boolean abort = false;

  /**
   * abort starts false, so the connection stays up unless a handler sets it. connectionId is null
   * until it is assigned. EventObject rejects a null source, and the source is not serialized.
   */
  public ASiCVerifierTLSEstablishedEvent(Object source) {
    super(source);
  }
}

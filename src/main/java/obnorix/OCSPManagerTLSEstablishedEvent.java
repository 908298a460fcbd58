package obnorix;

import java.util.EventObject;

/**
 * Reports the negotiated TLS version, ciphersuite and connection identifier. abort starts as
 * false, so the session goes on unless the handler sets it to true.
 */
public class OCSPManagerTLSEstablishedEvent extends EventObject 
{

  /**
   * The remote host.
   */
  public String host = null;
  /**
   * The used SSL/TLS version.
   */
  public String version = null;
  /**
   * The used ciphersuite.
   */
  public String ciphersuite = null;
  /**
   * ConnectionId of the established SSL/TLS session.
   */
  public byte[] connectionId = null;
  /**
   * Set this parameter to true to interrupt the TLS handshake and shutdown the connection. 
   * 
   * Use this parameter to interrupt the TLS handshake if the established TLS session parameters are deemed weak (the list of allowed versions/ciphersuites is configured by setting the EnabledSSLVersions/EnabledSSLCiphersuites properties).
   */
  public boolean abort = false;

  public OCSPManagerTLSEstablishedEvent(Object source) {
    super(source);
  }

}

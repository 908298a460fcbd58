package obnorix;

import java.util.EventObject;

/*
 * JAdESVerifierTLSEstablishedEvent record.
 *
 * The event is fired after successfully establishing a TLS connection with a server.
 */
public class JAdESVerifierTLSEstablishedEvent extends java.util.EventObject {

  /**
   * 
   * The server this component is connecting to.
   */
  public String host = null;
  /**
   * 
   * The TLS protocol version used for this TLS connection.
   */
  public String version = null;
  /**
   * 
   * The cipher suite used for this TLS session.
   */
  public String ciphersuite = null;
  /**
   * 
   * The ID of the connection.
   */
  public byte[] connectionId = null;
  /**
   * 
   * Set to true to terminate the connection.
   */
  public boolean abort = false;

  /**
   * All five fields start null or false, abort included, until assigned after construction. A null
   * source makes EventObject throw IllegalArgumentException.
   */
  public JAdESVerifierTLSEstablishedEvent(Object source) {
    super(source);
  }
}

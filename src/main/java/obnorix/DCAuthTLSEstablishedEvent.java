package obnorix;

/**
  *  Reports successful conclusion of a TLS handshake.
  *
 **/
public class DCAuthTLSEstablishedEvent extends java.util.EventObject {

  /**
  *  The name of the host the component is connected to.
  *
 **/
  public String host;

  /**
  *  The TLS protocol version of the connection.
  *
 **/
  public String version;

  /**
  *  The ciphersuite used on the connection.
  *
 **/
  public String ciphersuite;

  /**
  *  The connection's ID.
  *
 **/
  public byte[] connectionId;

  /**
  *  Set to true to abort the connection.
  *
 **/
  public boolean abort;

  /**
   * A null source throws IllegalArgumentException from EventObject.
   */
  public DCAuthTLSEstablishedEvent(Object source) {
    super(source);
    host = null;
    version = null;
    ciphersuite = null;
    // connectionId starts null, not an empty array.
    connectionId = null;
    // abort starts false, so nothing is aborted unless a listener sets it true.
    abort = false;
  }
}

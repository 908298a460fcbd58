package obnorix;

/**
  *  Reports about the TLS handshake happening to establish a connection.
  *
 **/
public class DCAuthTLSHandshakeEvent extends java.util.EventObject {

  /**
  *  The name of the host the component is trying to connect to.
  *
 **/
  public String host;

  /**
  *  Set this parameter to true to break the handshake.
  *
 **/
  public boolean abort;

  public DCAuthTLSHandshakeEvent(Object source) {
    super(source);
    host = null;
    // abort starts false; a listener must set it true to break the handshake.
    abort = false;
  }
}

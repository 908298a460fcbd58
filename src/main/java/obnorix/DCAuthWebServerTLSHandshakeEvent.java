package obnorix;

/**
  *  Reports about a TLS handshake being initiated.
  *
 **/
public class DCAuthWebServerTLSHandshakeEvent extends java.util.EventObject {

  /**
  *  The connection's ID.
  *
 **/
  public long connectionID;

  /**
  *  The server name requested by the client.
  *
 **/
  public String serverName;

  /**
  *  Set this parameter to true to break the handshake.
  *
 **/
  public boolean abort;

  public DCAuthWebServerTLSHandshakeEvent(Object source) {
    super(source);
    connectionID = 0;
    serverName = null;
    // abort starts false; a listener must set it true to break the handshake.
    abort = false;
  }
}

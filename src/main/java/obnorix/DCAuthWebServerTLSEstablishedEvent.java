package obnorix;

/**
  *  Reports successful conclusion of a TLS handshake.
  *
 **/
public class DCAuthWebServerTLSEstablishedEvent extends java.util.EventObject {

  /**
  *  The connection's ID.
  *
 **/
  public long connectionID;

  /**
   * A null source throws IllegalArgumentException; connectionID starts zero.
   */
  public DCAuthWebServerTLSEstablishedEvent(Object source) {
    super(source);
    connectionID = 0;
  }
}

package obnorix;

/**
  *  Notifies the caller that a connection has been closed.
  *
 **/
public class DCAuthWebServerDisconnectEvent extends java.util.EventObject {

  /**
  *  The connection's ID.
  *
 **/
  public long connectionID;

  /**
   * A null source throws IllegalArgumentException; connectionID starts zero.
   */
  public DCAuthWebServerDisconnectEvent(Object source) {
    super(source);
    connectionID = 0;
  }
}

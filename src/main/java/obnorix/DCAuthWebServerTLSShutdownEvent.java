package obnorix;

/**
  *  Reports about the TLS connection being shut down.
  *
 **/
public class DCAuthWebServerTLSShutdownEvent extends java.util.EventObject {

  /**
  *  The connection's ID.
  *
 **/
  public long connectionID;

  /**
   * EventObject throws IllegalArgumentException when source is null.
   */
  public DCAuthWebServerTLSShutdownEvent(Object source) {
    super(source);
    connectionID = 0;
  }
}

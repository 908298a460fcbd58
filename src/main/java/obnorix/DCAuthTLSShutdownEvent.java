package obnorix;

/**
  *  Reports about the TLS connection being shut down.
  *
 **/
public class DCAuthTLSShutdownEvent extends java.util.EventObject {

  /**
  *  The name of the host the component is connected to.
  *
 **/
  public String host;

  /**
   * EventObject throws IllegalArgumentException when source is null.
   */
  public DCAuthTLSShutdownEvent(Object source) {
    super(source);
    host = null;
  }
}

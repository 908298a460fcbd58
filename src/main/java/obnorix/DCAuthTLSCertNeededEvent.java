package obnorix;

/**
  *  Fired when a client certificate is needed for the TLS connection.
  *
 **/
public class DCAuthTLSCertNeededEvent extends java.util.EventObject {

  /**
  *  The name of the host the component is trying to connect to.
  *
 **/
  public String host;

  /**
  *  Names of the CAs acceptable to the server.
  *
 **/
  public String CANames;

  /**
   * host and CANames start null until filled in; a null source throws IllegalArgumentException.
   */
  public DCAuthTLSCertNeededEvent(Object source) {
    super(source);
    host = null;
    CANames = null;
  }
}

package obnorix;

/**
  *  Asks to check a TLS certificate.
  *
 **/
public class DCAuthWebServerTLSCertValidateEvent extends java.util.EventObject {

  /**
  *  The connection's ID.
  *
 **/
  public long connectionID;

  /**
  *  Set to true to accept the certificate.
  *
 **/
  public boolean accept;

  public DCAuthWebServerTLSCertValidateEvent(Object source) {
    super(source);
    connectionID = 0;
    // accept starts false; only a listener setting it true accepts the certificate.
    accept = false;
  }
}

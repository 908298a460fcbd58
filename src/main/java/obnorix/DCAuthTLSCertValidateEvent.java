package obnorix;

/**
  *  Asks to check the server certificate.
  *
 **/
public class DCAuthTLSCertValidateEvent extends java.util.EventObject {

  /**
  *  The server's host name.
  *
 **/
  public String serverHost;

  /**
  *  The server's IP address.
  *
 **/
  public String serverIP;

  /**
  *  Set to true to accept the certificate.
  *
 **/
  public boolean accept;

  public DCAuthTLSCertValidateEvent(Object source) {
    super(source);
    serverHost = null;
    serverIP = null;
    // accept starts false; the certificate is marked accepted only if a listener sets it true.
    accept = false;
  }
}

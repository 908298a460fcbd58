package obnorix;

/**
  *  Asks for the secret of a particular key.
  *
 **/
public class DCAuthWebServerKeySecretNeededEvent extends java.util.EventObject {

  /**
  *  The connection's ID.
  *
 **/
  public long connectionId;

  /**
  *  The key's ID.
  *
 **/
  public String keyId;

  /**
  *  Set to the key's secret.
  *
 **/
  public String keySecret;

  public DCAuthWebServerKeySecretNeededEvent(Object source) {
    super(source);
    connectionId = 0;
    keyId = null;
    // keySecret starts null and stays null unless a listener supplies the secret.
    keySecret = null;
  }
}

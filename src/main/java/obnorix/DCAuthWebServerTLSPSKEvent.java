package obnorix;

/**
  *  Asks for a TLS pre-shared key.
  *
 **/
public class DCAuthWebServerTLSPSKEvent extends java.util.EventObject {

  /**
  *  The connection's ID.
  *
 **/
  public long connectionID;

  /**
  *  The PSK identity.
  *
 **/
  public String identity;

  /**
  *  The pre-shared key.
  *
 **/
  public String PSK;

  /**
  *  The ciphersuite.
  *
 **/
  public String ciphersuite;

  public DCAuthWebServerTLSPSKEvent(Object source) {
    super(source);
    connectionID = 0;
    identity = null;
    // PSK starts null and stays so unless a listener supplies the pre-shared key for identity.
    PSK = null;
    ciphersuite = null;
  }
}

package obnorix;

/**
  *  Asks for a certificate to be selected.
  *
 **/
public class DCAuthWebServerSelectCertEvent extends java.util.EventObject {

  /**
  *  The connection's ID.
  *
 **/
  public long connectionId;

  /**
  *  The common name of the certificate in question.
  *
 **/
  public String commonName;

  /**
  *  The key's ID.
  *
 **/
  public String keyID;

  /**
  *  The key usage.
  *
 **/
  public String keyUsage;

  /**
  *  The certificate's fingerprint.
  *
 **/
  public String fingerprint;

  /**
  *  The type of the certificate storage.
  *
 **/
  public String storeType;

  /**
   * A null source throws IllegalArgumentException.
   */
  public DCAuthWebServerSelectCertEvent(Object source) {
    super(source);
    connectionId = 0;
    // All descriptive fields start null; no default store type, key usage or fingerprint is
    // assumed.
    commonName = null;
    keyID = null;
    keyUsage = null;
    fingerprint = null;
    storeType = null;
  }
}

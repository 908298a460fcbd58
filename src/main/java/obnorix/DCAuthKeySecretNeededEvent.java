package obnorix;

/**
 * keySecret is copied back to the caller after the handler finishes, even after a failure.
 */
public class DCAuthKeySecretNeededEvent extends java.util.EventObject
{


  /**
   * An identifier for the key behind the secret.
   */
  public java.lang.String keyId;

  /**
   * The secret for the key.
   */
  public java.lang.String keySecret;

  public DCAuthKeySecretNeededEvent(Object source) {
    super(source);
    keyId = null;
    keySecret = null;
  }

}

package obnorix;

/**
  *  Reports back a signing operation's result.
  *
 **/
public class DCAuthSignRequestCompletedEvent extends java.util.EventObject {

  /**
  *  The signing operation's method.
  *
 **/
  public int method;

  /**
  *  The hash algorithm used for signing.
  *
 **/
  public String hashAlgorithm;

  /**
  *  The hash that was signed.
  *
 **/
  public byte[] hash;

  /**
  *  The signing key's ID.
  *
 **/
  public String keyID;

  /**
  *  The signature operation's additional parameters.
  *
 **/
  public String pars;

  /**
  *  The operation's method parameters.
  *
 **/
  public String methodPars;

  /**
  *  The signature.
  *
 **/
  public byte[] signature;

  /**
   * A null source makes EventObject throw IllegalArgumentException.
   */
  public DCAuthSignRequestCompletedEvent(Object source) {
    super(source);
    // Zero is only the unset default here, not a chosen signing method.
    method = 0;
    hashAlgorithm = null;
    // hash and signature start null, not empty arrays, so readers must check for null.
    hash = null;
    keyID = null;
    pars = null;
    methodPars = null;
    signature = null;
  }
}

package obnorix;

/**
  *  Reports a signing operation's outcome back to the caller.
  *
 **/
public class DCAuthWebServerSignRequestCompletedEvent extends java.util.EventObject {

  /**
  *  The connection's ID.
  *
 **/
  public long connectionId;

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
   * EventObject rejects a null source with IllegalArgumentException.
   */
  public DCAuthWebServerSignRequestCompletedEvent(Object source) {
    super(source);
    connectionId = 0;
    // method zero is just the unset default.
    method = 0;
    hashAlgorithm = null;
    // hash and signature start null, not empty arrays, so readers must check for null before using
    // them.
    hash = null;
    keyID = null;
    pars = null;
    methodPars = null;
    signature = null;
  }
}

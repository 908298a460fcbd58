package obnorix;

/**
  *  Fired when a signing operation is requested and needs to be either allowed
  *  or rejected.
  *
 **/
public class DCAuthWebServerSignRequestEvent extends java.util.EventObject {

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
  *  The hash to sign.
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
  *  Set to true to allow the signing operation.
  *
 **/
  public boolean allow;

  /**
   * A null source makes EventObject throw IllegalArgumentException.
   */
  public DCAuthWebServerSignRequestEvent(Object source) {
    super(source);
    connectionId = 0;
    method = 0;
    hashAlgorithm = null;
    // hash starts null rather than an empty array.
    hash = null;
    keyID = null;
    pars = null;
    methodPars = null;
    // allow starts false; a listener must set it true explicitly to permit the signing operation.
    allow = false;
  }
}

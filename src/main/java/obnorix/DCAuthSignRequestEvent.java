package obnorix;

/**
  *  Fired when a signing operation is requested and needs to be either allowed
  *  or rejected.
  *
 **/
public class DCAuthSignRequestEvent extends java.util.EventObject {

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
   * EventObject rejects a null source with IllegalArgumentException.
   */
  public DCAuthSignRequestEvent(Object source) {
    super(source);
    // Zero is only the unset default for method.
    method = 0;
    hashAlgorithm = null;
    hash = null;
    keyID = null;
    pars = null;
    methodPars = null;
    // allow starts false; only an explicit assignment by a listener makes it true, so leaving it
    // alone hands back false.
    allow = false;
  }
}

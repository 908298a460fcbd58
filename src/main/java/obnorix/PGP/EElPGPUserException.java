package obnorix.PGP;

/**
 * Raised on a caller's error: an invalid parameter or password, or a key that does not match.
 */
public class EElPGPUserException extends EElPGPException {

  public EElPGPUserException(String msg) {
    super(msg);
  }

}

package obnorix.PGP;

/**
 * Raised when decrypted data fails its integrity check.
 */
public class EElPGPIntegrityViolationException extends EElPGPException {

  public EElPGPIntegrityViolationException(String msg) {
    super(msg);
  }

}

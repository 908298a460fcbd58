package obnorix.PGP;

/**
 * Raised when a key is malformed or unfit for the operation.
 */
public class EElPGPInvalidKeyException extends EElPGPKeyException {

  public EElPGPInvalidKeyException(String msg) {
    super(msg);
  }

}

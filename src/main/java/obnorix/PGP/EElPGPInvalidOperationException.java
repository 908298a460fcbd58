package obnorix.PGP;

/**
 * Raised when an operation is called in a state that does not allow it.
 */
public class EElPGPInvalidOperationException extends EElPGPException {

  public EElPGPInvalidOperationException(String msg) {
    super(msg);
  }

}

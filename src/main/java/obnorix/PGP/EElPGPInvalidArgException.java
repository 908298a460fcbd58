package obnorix.PGP;

/**
 * Raised when an argument is out of range.
 */
public class EElPGPInvalidArgException extends EElPGPException {

  public EElPGPInvalidArgException(String msg) {
    super(msg);
  }

}

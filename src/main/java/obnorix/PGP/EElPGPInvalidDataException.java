package obnorix.PGP;

/**
 * Raised when data to be processed is malformed.
 */
public class EElPGPInvalidDataException extends EElPGPException {

  public EElPGPInvalidDataException(String msg) {
    super(msg);
  }

}

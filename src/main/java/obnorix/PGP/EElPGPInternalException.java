package obnorix.PGP;

/**
 * Raised when the processing unit reaches a state it should not.
 */
public class EElPGPInternalException extends EElPGPException {

  public EElPGPInternalException(String msg) {
    super(msg);
  }

}

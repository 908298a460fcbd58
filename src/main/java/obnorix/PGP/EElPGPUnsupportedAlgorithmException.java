package obnorix.PGP;

/**
 * Raised when an algorithm identifier names no algorithm the unit supports.
 */
public class EElPGPUnsupportedAlgorithmException extends EElPGPException {

  public EElPGPUnsupportedAlgorithmException(String msg) {
    super(msg);
  }

}

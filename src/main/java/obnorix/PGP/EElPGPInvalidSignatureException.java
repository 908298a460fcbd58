package obnorix.PGP;

/**
 * Raised when a signature is malformed, of an unknown version, or read-only.
 */
public class EElPGPInvalidSignatureException extends EElPGPException {

  public EElPGPInvalidSignatureException(String msg) {
    super(msg);
  }

}

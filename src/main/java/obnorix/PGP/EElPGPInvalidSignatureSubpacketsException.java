package obnorix.PGP;

/**
 * Raised when a signature's subpacket area is malformed.
 */
public class EElPGPInvalidSignatureSubpacketsException extends EElPGPInvalidSignatureException {

  public EElPGPInvalidSignatureSubpacketsException(String msg) {
    super(msg);
  }

}

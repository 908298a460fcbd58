package obnorix.PGP;

/**
 * Raised when a signature subpacket is malformed.
 */
public class EElPGPInvalidSignatureSubpacketException extends EElPGPInvalidSignatureException {

  public EElPGPInvalidSignatureSubpacketException(String msg) {
    super(msg);
  }

}

package obnorix.PGP;

/**
 * Raised when the checksum of armored data does not match.
 */
public class EElPGPInvalidCRCException extends EElPGPException {

  public EElPGPInvalidCRCException(String msg) {
    super(msg);
  }

}

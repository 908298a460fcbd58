package obnorix.PGP;

/**
 * Raised when an S2K specifier is malformed or of an unsupported type.
 */
public class EElPGPInvalidS2KException extends EElPGPException {

  public EElPGPInvalidS2KException(String msg) {
    super(msg);
  }

}

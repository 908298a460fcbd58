package obnorix.PGP;

/**
 * Raised when an entity or packet is read as a type it is not.
 */
public class EElPGPInvalidTypeCastException extends EElPGPException {

  public EElPGPInvalidTypeCastException(String msg) {
    super(msg);
  }

}

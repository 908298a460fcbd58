package obnorix.PGP;

/**
 * Raised for a feature the unit does not implement.
 */
public class EElPGPNotImplementedException extends EElPGPException {

  public EElPGPNotImplementedException(String msg) {
    super(msg);
  }

}

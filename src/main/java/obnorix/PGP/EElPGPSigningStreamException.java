package obnorix.PGP;

/**
 * Raised by the signing streams.
 */
public class EElPGPSigningStreamException extends EElPGPStreamException {

  public EElPGPSigningStreamException(String msg) {
    super(msg);
  }

}

package obnorix.PGP;

/**
 * Raised by the verifying streams.
 */
public class EElPGPVerifyingStreamException extends EElPGPStreamException {

  public EElPGPVerifyingStreamException(String msg) {
    super(msg);
  }

}

package obnorix.PGP;

/**
 * Raised by the encrypting streams.
 */
public class EElPGPEncryptionStreamException extends EElPGPStreamException {

  public EElPGPEncryptionStreamException(String msg) {
    super(msg);
  }

}

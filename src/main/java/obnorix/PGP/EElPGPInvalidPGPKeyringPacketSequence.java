package obnorix.PGP;

/**
 * Raised when a keyring holds packets outside any key.
 */
public class EElPGPInvalidPGPKeyringPacketSequence extends EElPGPInvalidPacketException {

  public EElPGPInvalidPGPKeyringPacketSequence(String msg) {
    super(msg);
  }

}

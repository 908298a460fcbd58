package obnorix.PGP;

/**
 * Raised when the packets of a public key come in an order a key may not have.
 */
public class EElPGPInvalidPGPPublicKeyPacketSequence extends EElPGPInvalidPacketException {

  public EElPGPInvalidPGPPublicKeyPacketSequence(String msg) {
    super(msg);
  }

}

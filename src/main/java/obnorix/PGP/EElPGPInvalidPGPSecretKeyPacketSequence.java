package obnorix.PGP;

/**
 * Raised when the packets of a secret key come in an order a key may not have.
 */
public class EElPGPInvalidPGPSecretKeyPacketSequence extends EElPGPInvalidPacketException {

  public EElPGPInvalidPGPSecretKeyPacketSequence(String msg) {
    super(msg);
  }

}

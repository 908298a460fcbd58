package obnorix.PGP;

/**
 * Raised when a packet is malformed or ends early.
 */
public class EElPGPInvalidPacketException extends EElPGPException {

  public EElPGPInvalidPacketException(String msg) {
    super(msg);
  }

}

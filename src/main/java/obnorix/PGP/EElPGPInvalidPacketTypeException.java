package obnorix.PGP;

/**
 * Raised when a packet header names no known packet type.
 */
public class EElPGPInvalidPacketTypeException extends EElPGPInvalidPacketException {

  public EElPGPInvalidPacketTypeException(String msg) {
    super(msg);
  }

}

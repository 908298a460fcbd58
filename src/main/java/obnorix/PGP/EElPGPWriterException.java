/*
 * Exception carrying only a message text, handed unchanged to EElPGPException.
 */
package obnorix.PGP;

/**
 * Raised by TElPGPWriter.
 */
public class EElPGPWriterException extends EElPGPException {

  public EElPGPWriterException(String msg) {
    super(msg);
  }

}

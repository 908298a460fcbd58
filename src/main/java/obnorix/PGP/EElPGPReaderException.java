/*
 * Defines a PGP exception subtype whose only constructor takes a message.
 */
package obnorix.PGP;

/**
 * Raised by TElPGPReader.
 */
public class EElPGPReaderException extends EElPGPException {

  public EElPGPReaderException(String msg) {
    super(msg);
  }

}

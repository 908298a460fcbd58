// Stand-in for the DNIe NFC library (a device that can't be had here): the CAN doesn't open the card.
package es.gob.jmulticard.jse.provider.exception;

public class InvalidCanException extends RuntimeException {
    public InvalidCanException(String message) { super(message); }
}

// Stand-in for the DNIe NFC library (a device that can't be had here): the PIN request was cancelled.
package es.gob.jmulticard.ui.passwordcallback;

public class CancelledOperationException extends RuntimeException {
    public CancelledOperationException(String message) { super(message); }
}

// Stand-in for the DNIe NFC library (a device that can't be had here): the PIN dialog the card asks.
package es.gob.jmulticard.ui.passwordcallback;

public interface DialogUIHandler {
    /** retries is -1 on the first ask, else the retries left after a wrong PIN; null cancels. */
    char[] showPasswordDialog(int retries);
    int showConfirmDialog(String message);
}

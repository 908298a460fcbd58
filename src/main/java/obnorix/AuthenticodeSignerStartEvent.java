/*
 * Event data with two int checksums starting at 0 and isSigned and cancel flags starting false;
 * all fields are public and writable.
 */
package obnorix;

import java.util.EventObject;

public class AuthenticodeSignerStartEvent extends java.util.EventObject {
    public int specifiedChecksum;
    public int actualChecksum;
    public boolean isSigned;
    public boolean cancel;

    public AuthenticodeSignerStartEvent(Object source) {
        super(source);
        specifiedChecksum = 0;
        actualChecksum = 0;
        isSigned = false;
        cancel = false;
    }
}

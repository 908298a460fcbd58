/*
 * Event data pairing an int errorCode, 0 at first, with a description string, null at first.
 */
package obnorix;

import java.util.EventObject;

public class AuthenticodeVerifierErrorEvent extends java.util.EventObject {
    public int errorCode;
    public String description;

    public AuthenticodeVerifierErrorEvent(Object source) {
        super(source);
        errorCode = 0;
        description = null;
    }
}

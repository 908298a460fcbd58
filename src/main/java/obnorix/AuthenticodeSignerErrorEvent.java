/*
 * Event data pairing an int errorCode, initially 0, with a description string, initially null.
 */
package obnorix;

import java.util.EventObject;

public class AuthenticodeSignerErrorEvent extends java.util.EventObject {
    public int errorCode;
    public String description;

    public AuthenticodeSignerErrorEvent(Object source) {
        super(source);
        errorCode = 0;
        description = null;
    }
}

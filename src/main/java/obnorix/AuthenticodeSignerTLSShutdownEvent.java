/*
 * Event data carrying only a public host string, null at construction.
 */
package obnorix;

import java.util.EventObject;

public class AuthenticodeSignerTLSShutdownEvent extends java.util.EventObject {
    public String host;

    public AuthenticodeSignerTLSShutdownEvent(Object source) {
        super(source);
        host = null;
    }
}

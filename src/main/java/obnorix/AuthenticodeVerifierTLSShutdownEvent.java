/*
 * Event data holding just a public host string, null after construction.
 */
package obnorix;

import java.util.EventObject;

public class AuthenticodeVerifierTLSShutdownEvent extends java.util.EventObject {
    public String host;

    public AuthenticodeVerifierTLSShutdownEvent(Object source) {
        super(source);
        host = null;
    }
}

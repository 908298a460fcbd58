/*
 * Event data with a host string starting null and a writable abort flag starting false.
 */
package obnorix;

import java.util.EventObject;

public class AuthenticodeSignerTLSHandshakeEvent extends java.util.EventObject {
    public String host;
    public boolean abort;

    public AuthenticodeSignerTLSHandshakeEvent(Object source) {
        super(source);
        host = null;
        abort = false;
    }
}

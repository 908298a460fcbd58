/*
 * Carries the host of a TLS handshake and an abort flag that starts false.
 */
package obnorix;

import java.util.EventObject;

public class OfficeSignerTLSHandshakeEvent extends EventObject {

    public String host = null;
    public boolean abort = false;

    public OfficeSignerTLSHandshakeEvent(Object source) {
        super(source);
    }
}

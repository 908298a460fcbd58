package obnorix;

import java.util.EventObject;

/**
 * Event object for a TLS handshake with a server name and a writable abort flag that starts false.
 */
public class SAMLSPServerTLSHandshakeEvent extends EventObject {
    public long connectionID = 0;
    public String serverName = null;
    public boolean abort = false;

    public SAMLSPServerTLSHandshakeEvent(Object source) {
        super(source);
    }

}

package obnorix;

import java.util.EventObject;

/**
 * Event object carrying only the connection ID of a TLS session being shut down.
 */
public class SAMLSPServerTLSShutdownEvent extends EventObject {
    public long connectionID = 0;

    public SAMLSPServerTLSShutdownEvent(Object source) {
        super(source);
    }

}

package obnorix;

import java.util.EventObject;

/**
 * Indicates every major handshake step.
 */
@SuppressWarnings("unused")
public class PDFSignerTLSHandshakeEvent extends EventObject {

    /**
     * Name of host which TLS handshake is being performed with.
     */
    public String host = null;
    /**
     * abort starts false. The event fires once per major handshake step.
     */
    public boolean abort = false;

    public PDFSignerTLSHandshakeEvent(Object source) {
        super(source);
    }
}

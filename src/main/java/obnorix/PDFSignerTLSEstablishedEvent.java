package obnorix;

import java.util.EventObject;

/**
 * Notifies the caller about the established connection and chosen TLS parameters.
 */
@SuppressWarnings("unused")
public class PDFSignerTLSEstablishedEvent extends EventObject {

    /**
     * Name of host which was connected to.
     */
    public String host = null;
    /**
     * Negotiated TLS version.
     */
    public String version = null;
    /**
     * Negotiated cipher suite.
     */
    public String ciphersuite = null;
    /**
     * Unique connection identifier useful for tracking opened connections.
     */
    public byte[] connectionId = null;
    /**
     * abort starts false. connectionId is a public byte array that any handler can read or change.
     */
    public boolean abort = false;

    public PDFSignerTLSEstablishedEvent(Object source) {
        super(source);
    }
}

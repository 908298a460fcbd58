package obnorix;

import java.util.EventObject;

/**
 * Notifies the caller that an encrypted connection has been shut down.
 */
@SuppressWarnings("unused")
public class PDFSignerTLSShutdownEvent extends EventObject {

    /**
     * Server host name.
     */
    public String host = null;

    /**
     * host starts null. EventObject rejects a null source.
     */
    public PDFSignerTLSShutdownEvent(Object source) {
        super(source);
    }
}

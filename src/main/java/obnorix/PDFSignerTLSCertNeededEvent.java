package obnorix;

import java.util.EventObject;

/**
 * Is fired when a server requests a Certificate during TLS handshake.
 */
@SuppressWarnings("unused")
public class PDFSignerTLSCertNeededEvent extends EventObject {

    /**
     * Target server host name.
     */
    public String host = null;
    /**
     * Distinguished names of CA entities preferred by the server (in LDAP format).
     */
    public String CANames = null;

    /**
     * CANames is a single String, not a list. host and CANames start null.
     */
    public PDFSignerTLSCertNeededEvent(Object source) {
        super(source);
    }
}

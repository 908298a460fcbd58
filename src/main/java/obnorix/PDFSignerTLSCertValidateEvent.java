package obnorix;

import java.util.EventObject;

/**
 * is fired when the peer presents its certificate to check it. This feature can be used to check a self-signed certificate from the server.
 */
@SuppressWarnings("unused")
public class PDFSignerTLSCertValidateEvent extends EventObject {

    /**
     * Hostname of the server as specified by the URL during connection.
     */
    public String serverHost = null;
    /**
     * IP address of the server.
     */
    public String serverIP = null;
    /**
     * Whether the certificate is accepted.
     */
    public boolean accept = false;

    /**
     * accept starts false, so a certificate stays not accepted unless a handler sets it to true.
     */
    public PDFSignerTLSCertValidateEvent(Object source) {
        super(source);
    }
}

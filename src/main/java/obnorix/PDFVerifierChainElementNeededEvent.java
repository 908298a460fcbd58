package obnorix;

import java.util.EventObject;

/**
 * is fired when the verifier needs more intermediate certificates to build a chain up to a trusted root.
 */
public class PDFVerifierChainElementNeededEvent extends EventObject {

    /**
     * Contains element type: 0 - intermediate CA cert, 1, cross-certificate
     */
    public int kind = 0;
    /**
     * Identifies the target certificate.
     */
    public String certRDN = null;
    /**
     * Identifies the CA whose certificate is needed.
     */
    public String CACertRDN = null;

    /**
     * The source must be non-null, as EventObject requires. kind starts at 0 and both RDNs start
     * null.
     */
    public PDFVerifierChainElementNeededEvent(Object source) {
        super(source);
    }
}

package obnorix;

import java.util.EventObject;

/**
 * is fired when the verifier downloads more intermediate certificates to build a chain up to a trusted root.
 */
public class PDFVerifierChainElementDownloadEvent extends EventObject {

    /**
     * Contains element type: 0 - intermediate CA cert, 1, cross-certificate
     */
    public int kind = 0;
    /**
     * Identifies the target certificate.
     */
    public String certRDN = null;
    /**
     * Identifies the CA whose certificate is to be downloaded.
     */
    public String CACertRDN = null;
    /**
     * Contains download location.
     */
    public String location = null;
    /**
     * action starts at 0 and is a plain public int with no range check.
     */
    public int action = 0;

    /**
     * EventObject rejects a null source with IllegalArgumentException.
     */
    public PDFVerifierChainElementDownloadEvent(Object source) {
        super(source);
    }
}

package obnorix;

import java.util.EventObject;

/**
 * is fired when a PDFSigner needs to download more intermediate certificates to build a chain up to a trusted root.
 */
@SuppressWarnings("unused")
public class PDFSignerChainElementDownloadEvent extends EventObject {

    /**
     * Contains element type: 0 - intermediate CA cert, 1 - cross-certificate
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
     * action starts at 0 and is a plain public int, so any value a handler writes is kept
     * unchecked.
     */
    public int action = 0;

    /**
     * EventObject rejects a null source with IllegalArgumentException.
     */
    public PDFSignerChainElementDownloadEvent(Object source) {
        super(source);
    }
}

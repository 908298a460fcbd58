package obnorix;

import java.util.EventObject;

/**
 * is fired when a PDFSigner downloads CRLs or OCSP responses to validate the certificate chain.
 * 
 * Report progress as a part of certificate chain validation.
 */
@SuppressWarnings("unused")
public class PDFSignerChainValidationProgressEvent extends EventObject {

    /**
     * Kind of the progress event.
     */
    public String eventKind = null;
    /**
     * Identifies the certificate.
     */
    public String certRDN = null;
    /**
     * Identifies the CA certificate.
     */
    public String CACertRDN = null;
    /**
     * Returned action.
     */
    public int action = 0;

    /**
     * eventKind is free text rather than a code, and action starts at 0. EventObject rejects a
     * null source.
     */
    public PDFSignerChainValidationProgressEvent(Object source) {
        super(source);
    }
}

package obnorix;

import java.util.EventObject;

/**
 * Reports progress as a part of certificate chain validation.
 */
public class PDFVerifierChainValidationProgressEvent extends EventObject {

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
     * Returned action. Value describing what the validator should do next.
     */
    public int action = 0;

    /**
     * eventKind is free text, and action starts at 0. EventObject rejects a null source.
     */
    public PDFVerifierChainValidationProgressEvent(Object source) {
        super(source);
    }
}

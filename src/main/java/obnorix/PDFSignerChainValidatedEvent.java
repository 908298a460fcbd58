package obnorix;

import java.util.EventObject;

/**
 * is fired when a PDFSigner has completed validation of another chain in a signature, timestamp, or nested CMS.
 */
public class PDFSignerChainValidatedEvent extends EventObject {

    /**
     * Contains certificate index.
     */
    public int index = 0;
    /**
     * Entity label of the validated chain's owner.
     */
    public String entityLabel = null;
    public String subjectRDN = null;
    /**
     * Contains chain validation result.
     */
    public int validationResult = 0;
    /**
     * Contains chain validation details.
     */
    public int validationDetails = 0;
    /**
     * Set to true to cancel the operation.
     */
    public boolean cancel = false;

    /**
     * cancel starts false, and validationResult starts at 0, the value of PDFSignature.cvtValid.
     * subjectRDN starts null.
     */
    public PDFSignerChainValidatedEvent(Object source) {
        super(source);
    }
}

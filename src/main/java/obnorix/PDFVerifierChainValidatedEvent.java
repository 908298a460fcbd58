package obnorix;

import java.util.EventObject;

/**
 * Fired when a verifier's chain has been validated.
 */
public class PDFVerifierChainValidatedEvent extends EventObject {

    /**
     * Contains certificate index.
     */
    public int index = 0;
    /**
     * Entity label of the validated chain's owner.
     */
    public String entityLabel = null;
    /**
     * subjectRDN starts null, like entityLabel.
     */
    public String subjectRDN = null;
    /**
     * <html>Contains chain validation result.
     * <table>
     * <tr><th>Value</th><th>Meaning</th><th>Description</th></tr>
     * <tr><td>0</td><td>cvtValid</td><td>The chain has been comprehensively checked and is valid.</td></tr>
     * <tr><td>1</td><td>cvtValidButUntrusted</td><td>
     * The chain is formally valid, but is anchored with an untrusted self-signed root certificate,
     * thus cannot be fully trusted.
     * </td></tr>
     * <tr><td>2</td><td>cvtInvalid</td><td>The chain is not valid.</td></tr>
     * <tr><td>3</td><td>cvtCantBeEstablished</td><td>
     * The verification algorithm could not get enough information to build a complete certificate chain or check certificate validity.
     * </td></tr></table>
     * </html>
     */
    public int validationResult = 0;
    /**
     * Contains chain validation details.
     */
    public int validationDetails = 0;
    /**
     * Set to true to terminate any further operations.
     */
    public boolean cancel = false;

    /**
     * validationResult starts at 0, which is cvtValid in the table above, so an unassigned result
     * reads as valid. validationDetails starts at 0 and cancel starts false.
     */
    public PDFVerifierChainValidatedEvent(Object source) {
        super(source);
    }
}

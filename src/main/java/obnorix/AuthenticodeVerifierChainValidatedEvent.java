/*
 * Event data with a subject RDN string starting null and two int result fields, validationResult
 * and validationDetails, starting at 0.
 */
package obnorix;

import java.util.EventObject;

public class AuthenticodeVerifierChainValidatedEvent extends java.util.EventObject {
    public String subjectRDN;
    public int validationResult;
    public int validationDetails;

    public AuthenticodeVerifierChainValidatedEvent(Object source) {
        super(source);
        subjectRDN = null;
        validationResult = 0;
        validationDetails = 0;
    }
}

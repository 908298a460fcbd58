package obnorix;

import java.util.EventObject;

/**
 * Event object reporting a signature check: the same identifying fields as the signature-found
 * event plus an int validationResult that starts at 0.
 */
public class SAMLSPServerSignatureValidatedEvent extends EventObject {
    public long connectionID = 0;
    public String sessionID = null;
    public int scope = 0;
    public String signer = null;
    public String targetID = null;
    public String targetType = null;
    public String issuerRDN = null;
    public byte[] serialNumber = null;
    public byte[] subjectKeyID = null;
    public String sigMethod = null;
    public String digestMethod = null;
    public int validationResult = 0;

    public SAMLSPServerSignatureValidatedEvent(Object source) {
        super(source);
    }

}

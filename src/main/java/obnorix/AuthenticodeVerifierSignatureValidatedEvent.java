/*
 * Event data with issuerRDN, serialNumber and subjectKeyID fields starting null and an int
 * validationResult starting at 0, all public.
 */
package obnorix;

import java.util.EventObject;

public class AuthenticodeVerifierSignatureValidatedEvent extends java.util.EventObject {
    public String issuerRDN;
    public byte[] serialNumber;
    public byte[] subjectKeyID;
    public int validationResult;

    public AuthenticodeVerifierSignatureValidatedEvent(Object source) {
        super(source);
        issuerRDN = null;
        serialNumber = null;
        subjectKeyID = null;
        validationResult = 0;
    }
}

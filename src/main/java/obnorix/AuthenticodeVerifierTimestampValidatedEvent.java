/*
 * Event data with issuer RDN, serial number, subject key id and time fields starting null, plus
 * three int results, validationResult, chainValidationResult and chainValidationDetails, each
 * starting at 0.
 */
package obnorix;

import java.util.EventObject;

public class AuthenticodeVerifierTimestampValidatedEvent extends java.util.EventObject {
    public String issuerRDN;
    public byte[] serialNumber;
    public byte[] subjectKeyID;
    public String time;
    public int validationResult;
    public int chainValidationResult;
    public int chainValidationDetails;

    public AuthenticodeVerifierTimestampValidatedEvent(Object source) {
        super(source);
        issuerRDN = null;
        serialNumber = null;
        subjectKeyID = null;
        time = null;
        validationResult = 0;
        chainValidationResult = 0;
        chainValidationDetails = 0;
    }
}

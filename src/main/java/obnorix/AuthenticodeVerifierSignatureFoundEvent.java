/*
 * Event data with issuer RDN, serial number and subject key id, all null at first, and three
 * public boolean flags, certFound, validateSignature and validateChain, all starting false.
 */
package obnorix;

import java.util.EventObject;

public class AuthenticodeVerifierSignatureFoundEvent extends java.util.EventObject {
    public String issuerRDN;
    public byte[] serialNumber;
    public byte[] subjectKeyID;
    public boolean certFound;
    public boolean validateSignature;
    public boolean validateChain;

    public AuthenticodeVerifierSignatureFoundEvent(Object source) {
        super(source);
        issuerRDN = null;
        serialNumber = null;
        subjectKeyID = null;
        certFound = false;
        validateSignature = false;
        validateChain = false;
    }
}

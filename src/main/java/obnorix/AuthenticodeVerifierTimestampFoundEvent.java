/*
 * Mirrors the signature-found event for timestamps: issuer RDN, serial number and subject key id
 * start null, and certFound, validateTimestamp and validateChain start false, all public.
 */
package obnorix;

import java.util.EventObject;

public class AuthenticodeVerifierTimestampFoundEvent extends java.util.EventObject {
    public String issuerRDN;
    public byte[] serialNumber;
    public byte[] subjectKeyID;
    public boolean certFound;
    public boolean validateTimestamp;
    public boolean validateChain;

    public AuthenticodeVerifierTimestampFoundEvent(Object source) {
        super(source);
        issuerRDN = null;
        serialNumber = null;
        subjectKeyID = null;
        certFound = false;
        validateTimestamp = false;
        validateChain = false;
    }
}

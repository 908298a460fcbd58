/*
 * Event object describing one signature, identified by signer, target, certificate issuer, serial
 * number and key ID and its algorithms. All fields are public and writable. The booleans certFound
 * and validate start false.
 */
package obnorix;

import java.util.EventObject;

public class SAMLSPServerSignatureFoundEvent extends EventObject {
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
    public boolean certFound = false;
    public boolean validate = false;

    public SAMLSPServerSignatureFoundEvent(Object source) {
        super(source);
    }

}

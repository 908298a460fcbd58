package obnorix;

import java.util.EventObject;

/**
 * Fires when the PDF document is encrypted.
 */
public class PDFVerifierEncryptedEvent extends EventObject {

    /**
     * Indicates if the document is encrypted with a certificate.
     */
    public boolean certUsed = false;
    /**
     * Certificate issuer.
     */
    public String issuerRDN = null;
    /**
     * Certificate serial number.
     */
    public byte[] serialNumber = null;
    /**
     * Certificate subject key ID.
     */
    public byte[] subjectKeyID = null;
    /**
     * Indicates whether credentials are needed to decrypt the document.
     */
    public boolean needCredential = false;
    /**
     * Skip the PDF document without decrypting the contents
     */
    public boolean skipThis = false;

    /**
     * certUsed, needCredential and skipThis start false, and the three certificate identifiers
     * start null. EventObject rejects a null source with IllegalArgumentException.
     */
    public PDFVerifierEncryptedEvent(Object source) {
        super(source);
    }
}

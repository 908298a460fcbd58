package obnorix;

import java.util.EventObject;

/**
 * is fired when the PDF document is encrypted.
 */
public class PDFSignerEncryptedEvent extends EventObject {

    /**
     * Indicates if the document is encrypted with a certificate.
     */
    public boolean certUsed = false;
    /**
     * Relative distinguished name for the certificate's issuer.
     */
    public String issuerRDN = null;
    /**
     * Certificate serial number.
     */
    public byte[] serialNumber = null;
    /**
     * Contains subject key identifier.
     */
    public byte[] subjectKeyID = null;
    /**
     * needCredential and skipThis start false; they mirror the flags of the same names in
     * PDFVerifierEncryptedEvent.
     */
    public boolean needCredential = false;
    public boolean skipThis = false;

    public PDFSignerEncryptedEvent(Object source) {
        super(source);
    }
}

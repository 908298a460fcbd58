package obnorix;

import java.util.EventObject;

/**
 * Is fired once per encountered signature.
 */
public class PDFSignerSignatureFoundEvent extends EventObject {

    /**
     * Contains signature index.
     */
    public int index = 0;
    /**
     * The signature's entity label.
     */
    public String entityLabel = null;
    /**
     * The issuer RDN, serial number and subject key ID start null.
     */
    public String issuerRDN = null;
    public byte[] serialNumber = null;
    public byte[] subjectKeyID = null;
    /**
     * certFound and both validate flags start false.
     */
    public boolean certFound = false;
    public boolean validateSignature = false;
    public boolean validateChain = false;

    public PDFSignerSignatureFoundEvent(Object source) {
        super(source);
    }
}

package obnorix;

import java.util.EventObject;

/**
 * Fires once per each encountered signature.
 */
public class PDFSignerSignatureValidatedEvent extends EventObject {

    /**
     * Contains signature index.
     */
    public int index = 0;
    /**
     * The signature's entity label.
     */
    public String entityLabel = null;
    public String issuerRDN = null;
    public byte[] serialNumber = null;
    public byte[] subjectKeyID = null;
    /**
     * <html>Contains signature validation status
     * <table>
     * <tr><th>Value</th><th>Meaning</th><th>Description</th></tr>
     * <tr><td>0</td><td>svtValid</td><td>The signature is valid.</td></tr>
     * <tr><td>1</td><td>svtUnknown</td><td>Signature does not have enough data to get validated.</td></tr>
     * <tr><td>2</td><td>svtCorrupted</td><td>Signature is corrupted and cannot be verified.</td></tr>
     * <tr><td>3</td><td>svtSignerNotFound</td><td>A certificate to be used to validate the signature was not found.</td></tr>
     * <tr><td>4</td><td>svtFailure</td><td>Signature validation failure.</td></tr>
     * <tr><td>5</td><td>svtReferenceCorrupted</td><td>A signature reference is corrupted.</td></tr>
     * </table></html>
     */
    public int validationResult = 0;
    /**
     * cancel starts false.
     */
    public boolean cancel = false;

    /**
     * validationResult starts at 0, which is svtValid both in the table above and in PDFSignature,
     * so an event whose result is never assigned reads as valid.
     */
    public PDFSignerSignatureValidatedEvent(Object source) {
        super(source);
    }
}

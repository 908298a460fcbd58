package obnorix;

import java.util.EventObject;

/**
 * Fires during timestamp validation.
 */
public class PDFSignerTimestampValidatedEvent extends EventObject {

    /**
     * Contains timestamp index.
     */
    public int index = 0;
    /**
     * Timestamping authority information, including name, ID, and serial number.
     */
    public String entityLabel = null;
    /**
     * The issuer RDN, serial number and subject key ID start null.
     */
    public String issuerRDN = null;
    public byte[] serialNumber = null;
    public byte[] subjectKeyID = null;
    /**
     * Contains time of validation.
     */
    public String time = null;
    /**
     * <html>Contains timestamp validation result.
     * <table>
     * <tr><th>Value</th><th>Meaning</th><th>Description</th></tr>
     * <tr><td>0</td><td>cvtValid</td><td>Successfully validated. </td></tr>
     * <tr><td>1</td><td>cvtValidButUntrusted</td><td>Successfully validated, but still cannot be trusted.</td></tr>
     * <tr><td>2</td><td>cvtInvalid</td><td>Invalid.</td></tr>
     * <tr><td>3</td><td>cvtCantBeEstablished</td><td>A conclusion cannot be reached for the certificate or revocation data; more information is required.</td></tr></table>
     * </html>
     */
    public int validationResult = 0;
    /**
     * Contains chain validation result.
     */
    public int chainValidationResult = 0;
    /**
     * Contains chain validation details.
     */
    public int chainValidationDetails = 0;
    /**
     * Set to true to terminate any further operations.
     */
    public boolean cancel = false;

    /**
     * validationResult starts at 0, which is cvtValid in the table above and in PDFSignature, so
     * an unassigned result reads as valid. Both chain fields and cancel also start at 0 or false.
     */
    public PDFSignerTimestampValidatedEvent(Object source) {
        super(source);
    }
}

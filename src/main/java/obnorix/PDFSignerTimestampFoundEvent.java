package obnorix;

import java.util.EventObject;

/**
 * Fires once per each timestamp within a signature.
 */
public class PDFSignerTimestampFoundEvent extends EventObject {

    /**
     * Contains timestamp index.
     */
    public int index = 0;
    /**
     * Timestamping authority information, including name, ID, and serial number.
     */
    public String entityLabel = null;
    /**
     * The issuer RDN, serial number and subject key ID start null, and certFound starts false.
     */
    public String issuerRDN = null;
    public byte[] serialNumber = null;
    public byte[] subjectKeyID = null;
    public boolean certFound = false;
    /**
     * Set to true to validate the timestamp.
     */
    public boolean validateTimestamp = false;
    /**
     * validateChain starts false, like validateTimestamp.
     */
    public boolean validateChain = false;

    public PDFSignerTimestampFoundEvent(Object source) {
        super(source);
    }
}

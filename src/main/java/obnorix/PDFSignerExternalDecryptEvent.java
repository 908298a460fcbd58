package obnorix;

import java.util.EventObject;

/**
 * Is fired when the module needs to perform decryption which was previously requested by PDFSigner.
 */
public class PDFSignerExternalDecryptEvent extends EventObject {

    /**
     * Arbitrary unique operation identifier.
     */
    public String operationId = null;
    /**
     * Target encryption algorithm URI
     */
    public String algorithm = null;
    /**
     * Encryption parameters in a string format. The format of this string depends on the algorithm.
     */
    public String pars = null;
    /**
     * Data to decrypt.
     */
    public String encryptedData = null;
    /**
     * Contains the obtained decrypted data.
     */
    public String data = null;

    /**
     * encryptedData and data are Strings, not byte arrays. data starts null and is the field that
     * carries the decrypted result back.
     */
    public PDFSignerExternalDecryptEvent(Object source) {
        super(source);
    }
}

package obnorix;

import java.util.EventObject;

/**
 * is fired when invoked by the PDF signature module to sign the hash using the specified signing certificate and algorithm.
 */
public class PDFSignerExternalSignEvent extends EventObject {

    /**
     * Arbitrary unique operation identifier.
     */
    public String operationId = null;
    /**
     * Target hash algorithm URI
     */
    public String hashAlgorithm = null;
    /**
     * Additional parameters. Contains a string list with each row formatted as name=value.
     */
    public String pars = null;
    /**
     * Data to sign (an already hashed value).
     */
    public String data = null;
    /**
     * Contains the obtained signed data.
     */
    public String signedData = null;

    /**
     * data holds an already-hashed value. signedData starts null and is the field that carries the
     * signature back; pars is one String of name=value rows.
     */
    public PDFSignerExternalSignEvent(Object source) {
        super(source);
    }
}

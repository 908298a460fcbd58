package obnorix;

import java.util.EventObject;

/**
 * Fired when the whole PDF document is loaded into memory.
 */
public class PDFVerifierDocumentLoadedEvent extends EventObject {

    /**
     * Set to true to terminate any further operations.
     */
    public boolean cancel = false;

    /**
     * cancel starts false. EventObject rejects a null source.
     */
    public PDFVerifierDocumentLoadedEvent(Object source) {
        super(source);
    }
}

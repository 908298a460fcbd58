package obnorix;

import java.util.EventObject;

/**
 * is fired after load of the whole input PDF document for signing to memory.
 */
public class PDFSignerDocumentLoadedEvent extends EventObject {

    /**
     * Set to true to terminate the operation.
     */
    public boolean cancel = false;

    /**
     * cancel starts false. EventObject rejects a null source.
     */
    public PDFSignerDocumentLoadedEvent(Object source) {
        super(source);
    }
}

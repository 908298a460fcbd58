package obnorix;

import java.util.EventObject;

/**
* This event is fired when the document file has been loaded.
*
*/
public class PDFEncryptorDocumentLoadedEvent extends EventObject {
    /**
     * Set true by the handler to cancel; fireDocumentLoaded copies it back.
     */
    public boolean cancel = false;


    public PDFEncryptorDocumentLoadedEvent(Object source) {
        super(source);
    }
}

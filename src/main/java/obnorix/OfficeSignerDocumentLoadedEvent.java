/*
 * Holds only a public cancel flag, false by default, besides the source.
 */
package obnorix;

import java.util.EventObject;

public class OfficeSignerDocumentLoadedEvent extends EventObject {

    public boolean cancel = false;

    public OfficeSignerDocumentLoadedEvent(Object source) {
        super(source);
    }
}

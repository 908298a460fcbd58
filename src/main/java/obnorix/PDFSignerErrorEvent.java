package obnorix;

import java.util.EventObject;

/**
 * reports an error to the caller.
 */
public class PDFSignerErrorEvent extends EventObject {

    /**
     * Error code that is being reported via this error.
     */
    public int errorCode = 0;
    /**
     * More details on the encountered error.
     */
    public String description = null;

    /**
     * errorCode starts at 0 and description starts null until the firing code fills them in.
     */
    public PDFSignerErrorEvent(Object source) {
        super(source);
    }
}

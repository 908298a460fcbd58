package obnorix;

import java.util.EventObject;

/**
 * Fires when an internal operation is intercepted.
 */
@SuppressWarnings("unused")
public class PDFSignerSupercoreInterceptEvent extends EventObject {

    /**
     * Operation ID.
     */
    public String id;
    /**
     * Reserved argument.
     */
    public int opId;
    /**
     * Reserved argument.
     */
    public Object obj;

    /**
     * id and obj have no initializer, and Java defaults them to null and opId to 0.
     */
    public PDFSignerSupercoreInterceptEvent(Object source) {
        super(source);
    }
}

package obnorix;

import java.util.EventObject;

/**
 * passes the controlling flow of signing operations to the caller.
 */
public class PDFSignerNotificationEvent extends EventObject {

    /**
     * Notification ID.
     */
    public String eventID = null;
    /**
     * Notification parameter.
     */
    public String eventParam = null;

    /**
     * eventID and eventParam are free-form strings, and both start null.
     */
    public PDFSignerNotificationEvent(Object source) {
        super(source);
    }
}

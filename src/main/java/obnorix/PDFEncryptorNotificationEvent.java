package obnorix;

import java.util.EventObject;

/**
* Contains details on an informational event.
*
*/
public class PDFEncryptorNotificationEvent extends EventObject {

    /**
     * An event identifier.
     */
    public String eventID = null;

    /**
     * An event parameter string.
     */
    public String eventParam = null;


    /**
     * eventID and eventParam are copied unchanged from fireNotification; both start null.
     */
    public PDFEncryptorNotificationEvent(Object source) {
        super(source);
    }
}

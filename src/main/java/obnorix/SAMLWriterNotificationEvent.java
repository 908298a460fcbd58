/*
 * Carries a notification's ID and parameter string from SAMLWriter to its listener.
 */
package obnorix;

import java.util.EventObject;

public class SAMLWriterNotificationEvent extends EventObject {

    public String eventID = null;
    public String eventParam = null;

    public SAMLWriterNotificationEvent(Object source) {
        super(source);
    }
}

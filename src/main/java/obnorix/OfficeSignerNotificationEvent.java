/*
 * Carries an event ID and its parameter as strings, both null until set.
 */
package obnorix;

import java.util.EventObject;

public class OfficeSignerNotificationEvent extends EventObject {

    public String eventID = null;
    public String eventParam = null;

    public OfficeSignerNotificationEvent(Object source) {
        super(source);
    }
}

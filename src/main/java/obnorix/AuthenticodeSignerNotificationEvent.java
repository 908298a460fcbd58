/*
 * Event data with two public String fields, eventID and eventParam, both null at construction.
 */
package obnorix;

import java.util.EventObject;

public class AuthenticodeSignerNotificationEvent extends java.util.EventObject {
    public String eventID;
    public String eventParam;

    public AuthenticodeSignerNotificationEvent(Object source) {
        super(source);
        eventID = null;
        eventParam = null;
    }
}

/*
 * Event data with public eventID and eventParam strings, both set to null by the constructor.
 */
package obnorix;

import java.util.EventObject;

public class AuthenticodeVerifierNotificationEvent extends java.util.EventObject {
    public String eventID;
    public String eventParam;

    public AuthenticodeVerifierNotificationEvent(Object source) {
        super(source);
        eventID = null;
        eventParam = null;
    }
}

/*
 * Notification event with an ID and parameter string, passed unchanged by fireNotification.
 */
package obnorix;

import java.util.EventObject;

public class XMLDecryptorNotificationEvent extends EventObject {
	
	public String eventID = null;
	public String eventParam = null;
	
    public XMLDecryptorNotificationEvent(Object pObject) {
    super(pObject);
    }
}

/*
 * Holds the event id and parameter string passed to the notification handler.
 */
package obnorix;

import java.util.EventObject;

public class SAMLReaderNotificationEvent extends EventObject {

	public String eventID = null;
	public String eventParam = null;

	public SAMLReaderNotificationEvent(Object source) {
		super(source);
	}
}

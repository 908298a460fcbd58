/*
 * Holds the identifier and parameter that fireNotification passes to the listener's notification
 * handler.
 */
package obnorix;

import java.util.EventObject;

public class MessageTimestamperNotificationEvent extends EventObject {
	public String eventID = null;
	public String eventParam = null;
	public MessageTimestamperNotificationEvent(Object source) {
		super(source);
	}
}

/*
 * Holds an event ID and parameter that MailWriter hands to the listener's notification callback.
 */
package obnorix;

import java.util.EventObject;

public class MailWriterNotificationEvent extends EventObject {
	public String eventID;
	public String eventParam;
	
	public MailWriterNotificationEvent(Object source) {
		super(source);
		this.eventID = null;
		this.eventParam = null;
	}
}

/*
 * Carries a notification as a public eventID and an eventParam string.
 */
package obnorix;

import java.util.EventObject;

public class JAdESSignerNotificationEvent extends EventObject {
	public String eventID = null;
	public String eventParam = null;

	public JAdESSignerNotificationEvent(Object source) {
	    super(source);
	}

}

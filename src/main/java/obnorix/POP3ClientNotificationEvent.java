/*
 * Carries a notification's id and parameter as public Strings that start null.
 */
package obnorix;

import java.util.EventObject;

public class POP3ClientNotificationEvent extends EventObject {
	public POP3ClientNotificationEvent(Object source) {
		super(source);
	}
	public String eventID = null;
	public String eventParam = null;
}

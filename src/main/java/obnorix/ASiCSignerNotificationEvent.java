/*
 * Event carrying a notification's identifier and parameter, both as strings.
 */
package obnorix;

import java.util.EventObject;

public class ASiCSignerNotificationEvent extends EventObject {

	public String eventID = null;
	public String eventParam = null;

	public ASiCSignerNotificationEvent(Object source) {
		super(source);

	}

}

/*
 * Notification event holding eventID and eventParam strings, with no connection id.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerNotificationEvent extends EventObject{

	
	public KMIPServerNotificationEvent(Object source) {
		super(source);
	}

	
	public String eventID;
	
	public String eventParam;
	
}

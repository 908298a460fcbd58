/*
 * Event object holding a notification's event id and parameter as public strings.
 */
package obnorix;

import java.util.EventObject;

public class KMIPClientNotificationEvent extends EventObject
{
	public String eventID = null;
	public String eventParam = null;
	
	public KMIPClientNotificationEvent(Object source)
	{
		super(source);
	}
	
}

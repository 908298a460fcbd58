/*
 * Event object carrying a server notification as an event id and parameter string.
 */
package obnorix;

import java.util.EventObject;

public class RESTServerNotificationEvent extends EventObject
{

	public String eventID = null;
	public String eventParam = null;

	public RESTServerNotificationEvent(Object source)
	{
		super(source);
	}

}

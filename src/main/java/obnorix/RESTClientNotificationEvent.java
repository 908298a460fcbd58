/*
 * Event object carrying a client notification as an event id and parameter string.
 */
package obnorix;

import java.util.EventObject;

public class RESTClientNotificationEvent extends EventObject
{

	public String eventID = null;
	public String eventParam = null;

	public RESTClientNotificationEvent(Object source)
	{
		super(source);
	}

}

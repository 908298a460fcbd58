/*
 * Event object carrying only the id of a disconnected server connection.
 */
package obnorix;

import java.util.EventObject;

public class RESTServerDisconnectEvent extends EventObject
{

	public long connectionID = 0;

	public RESTServerDisconnectEvent(Object source)
	{
		super(source);
	}

}

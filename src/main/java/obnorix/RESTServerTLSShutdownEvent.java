/*
 * Event object carrying only the connection id for the server TLSShutdown callback.
 */
package obnorix;

import java.util.EventObject;

public class RESTServerTLSShutdownEvent extends EventObject
{

	public long connectionID = 0;

	public RESTServerTLSShutdownEvent(Object source)
	{
		super(source);
	}

}

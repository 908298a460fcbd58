/*
 * Event object carrying only the connection id for the server TLSEstablished callback.
 */
package obnorix;

import java.util.EventObject;

public class RESTServerTLSEstablishedEvent extends EventObject
{

	public long connectionID = 0;

	public RESTServerTLSEstablishedEvent(Object source)
	{
		super(source);
	}

}

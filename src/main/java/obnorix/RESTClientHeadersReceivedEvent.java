/*
 * Event object for the client headersReceived callback, carrying only its source.
 */
package obnorix;

import java.util.EventObject;

public class RESTClientHeadersReceivedEvent extends EventObject
{

	public RESTClientHeadersReceivedEvent(Object source)
	{
		super(source);
	}

}

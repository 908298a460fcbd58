/*
 * Event object naming the host for the client TLSShutdown callback.
 */
package obnorix;

import java.util.EventObject;

public class RESTClientTLSShutdownEvent extends EventObject
{

	public String host = null;

	public RESTClientTLSShutdownEvent(Object source)
	{
		super(source);
	}

}

/*
 * Event object giving an incoming peer's remote address and port, with an accept flag starting
 * false.
 */
package obnorix;

import java.util.EventObject;

public class RESTServerAcceptEvent extends EventObject
{

	public String remoteAddress = null;
	public int remotePort = 0;
	public boolean accept = false;

	public RESTServerAcceptEvent(Object source)
	{
		super(source);
	}

}

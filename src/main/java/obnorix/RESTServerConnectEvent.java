/*
 * Event object giving a new server connection's id together with its remote address and port.
 */
package obnorix;

import java.util.EventObject;

public class RESTServerConnectEvent extends EventObject
{

	public long connectionID = 0;
	public String remoteAddress = null;
	public int remotePort = 0;

	public RESTServerConnectEvent(Object source)
	{
		super(source);
	}

}

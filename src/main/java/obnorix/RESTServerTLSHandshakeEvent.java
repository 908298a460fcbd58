/*
 * Event object giving a server connection id and the serverName string, with an abort flag
 * starting false.
 */
package obnorix;

import java.util.EventObject;

public class RESTServerTLSHandshakeEvent extends EventObject
{

	public long connectionID = 0;
	public String serverName = null;
	public boolean abort = false;

	public RESTServerTLSHandshakeEvent(Object source)
	{
		super(source);
	}

}

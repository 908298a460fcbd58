/*
 * Event object with a remote address, remote port and an accept flag defaulting to false.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerAcceptEvent extends EventObject
{
	public String remoteAddress = null;
	public int remotePort = 0;
	public boolean accept = false;
	
	public KMIPServerAcceptEvent(Object source)
	{
		super(source);
	}
	
}

/*
 * Event object for the server TLSPSK callback, carrying connection id, identity, PSK and cipher
 * suite as public strings.
 */
package obnorix;

import java.util.EventObject;

public class RESTServerTLSPSKEvent extends EventObject
{

	public long connectionID = 0;
	public String identity = null;
	public String PSK = null;
	public String ciphersuite = null;

	public RESTServerTLSPSKEvent(Object source)
	{
		super(source);
	}

}

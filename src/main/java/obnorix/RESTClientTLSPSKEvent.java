/*
 * Event object giving the host and hint strings for the client TLSPSK callback.
 */
package obnorix;

import java.util.EventObject;

public class RESTClientTLSPSKEvent extends EventObject
{

	public String host = null;
	public String hint = null;

	public RESTClientTLSPSKEvent(Object source)
	{
		super(source);
	}

}

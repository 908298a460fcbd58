/*
 * Event object naming the host of a client TLS handshake, with an abort flag starting false.
 */
package obnorix;

import java.util.EventObject;

public class RESTClientTLSHandshakeEvent extends EventObject
{

	public String host = null;
	public boolean abort = false;

	public RESTClientTLSHandshakeEvent(Object source)
	{
		super(source);
	}

}

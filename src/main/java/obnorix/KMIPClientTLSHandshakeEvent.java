/*
 * Event object carrying the handshake host and an abort flag defaulting to false.
 */
package obnorix;

import java.util.EventObject;

public class KMIPClientTLSHandshakeEvent extends EventObject
{
	public String host = null;
	public boolean abort = false;
	
	public KMIPClientTLSHandshakeEvent(Object source)
	{
		super(source);
	}
	
}

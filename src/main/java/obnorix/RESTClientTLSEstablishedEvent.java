/*
 * Event object describing an established client TLS session: host, version, cipher suite and
 * connection id bytes, plus an abort flag starting false.
 */
package obnorix;

import java.util.EventObject;

public class RESTClientTLSEstablishedEvent extends EventObject
{

	public String host = null;
	public String version = null;
	public String ciphersuite = null;
	public byte[] connectionId = null;
	public boolean abort = false;

	public RESTClientTLSEstablishedEvent(Object source)
	{
		super(source);
	}

}

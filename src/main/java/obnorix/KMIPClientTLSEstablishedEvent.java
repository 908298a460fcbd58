/*
 * Event object describing a TLS session: host, version, cipher suite, connection id bytes, and an
 * abort flag defaulting to false.
 */
package obnorix;

import java.util.EventObject;

public class KMIPClientTLSEstablishedEvent extends EventObject
{
	public String host = null;
	public String version = null;
	public String ciphersuite = null;
	public byte[] connectionId = null;
	public boolean abort = false;
	
	public KMIPClientTLSEstablishedEvent(Object source)
	{
		super(source);
	}
	
}

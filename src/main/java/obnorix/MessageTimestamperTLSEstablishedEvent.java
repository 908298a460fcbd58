/*
 * Describes a TLS connection by host, version, cipher suite and connection ID; a handler may set
 * abort, which MessageTimestamper copies back.
 */
package obnorix;

import java.util.EventObject;

public class MessageTimestamperTLSEstablishedEvent extends EventObject {
	public String host = null;
	public String version = null;
	public String ciphersuite = null;
	public byte[] connectionId = null;
	public boolean abort = false;
	public MessageTimestamperTLSEstablishedEvent(Object source) {
		super(source);
	}
}

/*
 * Mutable event for an established TLS connection, with host, version and cipher suite strings,
 * connection id bytes and an abort flag.
 */
package obnorix;

import java.util.EventObject;

public class ASiCSignerTLSEstablishedEvent extends EventObject {

	public String host = null;
	public String version = null;
	public String ciphersuite = null;
	public byte[] connectionId = null;
	public boolean abort = false;

	public ASiCSignerTLSEstablishedEvent(Object source) {
		super(source);

	}

}

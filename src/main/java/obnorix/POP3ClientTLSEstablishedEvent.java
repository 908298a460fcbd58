/*
 * Carries the host, version, cipher suite and connection id of a TLS session, all null until set,
 * and an abort flag starting false.
 */
package obnorix;

import java.util.EventObject;

public class POP3ClientTLSEstablishedEvent extends EventObject {
	public POP3ClientTLSEstablishedEvent(Object source) {
		super(source);
	}
	public String host = null;
	public String version = null;
	public String ciphersuite = null;
	public byte[] connectionId = null;
	public boolean abort = false;
}

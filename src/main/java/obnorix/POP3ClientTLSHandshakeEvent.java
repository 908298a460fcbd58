/*
 * Carries the host for a TLS handshake callback and an abort flag starting false.
 */
package obnorix;

import java.util.EventObject;

public class POP3ClientTLSHandshakeEvent extends EventObject {
	public POP3ClientTLSHandshakeEvent(Object source) {
		super(source);
	}
	public String host = null;
	public boolean abort = false;
}

/*
 * Event naming the host of a TLS handshake, with an abort flag that starts false.
 */
package obnorix;

import java.util.EventObject;

public class ASiCSignerTLSHandshakeEvent extends EventObject {

	public String host = null;
	public boolean abort = false;

	public ASiCSignerTLSHandshakeEvent(Object source) {
		super(source);

	}

}
